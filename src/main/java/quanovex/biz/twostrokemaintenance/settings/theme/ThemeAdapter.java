/*
 * Binds an array of themes to rows whose whole view is a radio button. A row is checked when its
 * theme equals the one stored in preferences. A click passes that row's theme to the listener set
 * by the host screen.
 */
package quanovex.biz.twostrokemaintenance.settings.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import quanovex.biz.twostrokemaintenance.R;

public final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private final Context context;
    private final ThemeHelper.Theme[] themes;
    private final LayoutInflater inflater;
    /**
     * May stay null; rows then report clicks to nobody.
     */
    private OnThemeSelectedListener listener;

    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        private final RadioButton radioButton;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root view of the row layout to be a RadioButton.
            this.radioButton = (RadioButton) itemView;
        }

        public final RadioButton getRadioButton() {
            return radioButton;
        }
    }

    public interface OnThemeSelectedListener {
        void onThemeSelected(ThemeHelper.Theme theme);
    }

    public ThemeAdapter(Context context, ThemeHelper.Theme[] themes) {
        super();
        this.context = context;
        this.themes = themes;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_theme, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        ThemeHelper.Theme theme = themes[position];
        holder.getRadioButton().setText(context.getText(theme.getLabelRes()));
        // The stored theme is read again on every bind, so the rows show whatever was saved last.
        holder.getRadioButton().setChecked(ThemeHelper.loadTheme(context) == theme);

        // The listener is replaced on each bind so a recycled holder reports the theme of its
        // current position, not an earlier one.
        holder.getRadioButton().setOnClickListener(v -> {
            if (listener != null) {
                listener.onThemeSelected(theme);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.length;
    }
}
