package ge.lemondo.guideu.core.events;

/**
 * Base of objects that take part in the app's event chain (LMD, LMDFileManager). A target may have
 * a parent target that its events bubble up to; LMD makes itself the parent of the file manager.
 */
public class LMDEventTarget {

    private LMDEventTarget targetParent;

    public LMDEventTarget() {
    }

    public void setTargetParent(LMDEventTarget targetParent) {
        this.targetParent = targetParent;
    }
}
