/*
 * Feeds the language list from two resource string arrays read in parallel: display names and
 * codes at the same index. The row whose code equals the current language gets a check drawable
 * and cerulean text; the rest get no drawable and black text. Each row's tag holds its code for
 * the click listener. setOnClickListener must be called before the first view holder is created,
 * because a holder attaches the listener only in its constructor.
 */
package ge.lemondo.guideu.ui.navigation.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ge.lemondo.guideu.R;
import ge.lemondo.guideu.ui.helpers.UIUtils;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.LanguageViewHolder>{

    /**
     * Index i of languages is shown, and index i of languagesCodes is compared and tagged, so the
     * arrays must line up and languagesCodes must be at least as long.
     */
    private String[] languages;
    private String[] languagesCodes;
    private View.OnClickListener onClickListener;

    LanguagesAdapter(Context context) {
        languages = context.getResources().getStringArray(R.array.array_languages);
        languagesCodes = context.getResources().getStringArray(R.array.array_languages_code);
    }

    void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public LanguagesAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_language_item, parent, false);
        return new LanguageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LanguagesAdapter.LanguageViewHolder holder, int position) {
        holder.language.setText(languages[position]);
        if(languagesCodes[position].equals(UIUtils.getLangString())) {
            // Rows 3 to 5 draw the check at the left; every other selected row draws it at the
            // right.
            if (position >= 3 && position <= 5)
                holder.language.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
            else holder.language.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.check, 0);
            holder.language.setTextColor(holder.language.getContext().getResources().getColor(R.color.cerulean));
        } else {
            // Clearing the drawable and colour is needed because a recycled holder may still carry
            // the selected look.
            holder.language.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.language.setTextColor(holder.language.getContext().getResources().getColor(R.color.black));
        }
        // Read back by LanguagesActivity's listener to know which code was chosen.
        holder.itemView.setTag(languagesCodes[position]);
    }

    @Override
    public int getItemCount() {
        return languages.length;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder{
        TextView language;
        View itemView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            language = (TextView) itemView.findViewById(R.id.text_language);
            // The listener held at creation time is used; changing it later does not affect
            // holders already created.
            itemView.setOnClickListener(onClickListener);
        }
    }
}
