package ge.lemondo.guideu.core.errors;

/**
 * Error status held by LMD. LMD only keeps a reference (null while no error happened), so the class
 * has no members yet.
 */
public class LMDErrorObj {
}
