/*
 * Shows the app themes as a list of radio rows and reacts when one is picked. The System entry is
 * left out below Android 10. Each pick is written and applied through ThemeHelper, and the screen
 * then restarts itself so the new night mode shows at once.
 */
package quanovex.biz.twostrokemaintenance.settings.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import base.BaseActivity;
import decoration.SpacingDecoration;
import quanovex.biz.twostrokemaintenance.R;
import quanovex.biz.twostrokemaintenance.settings.theme.ThemeHelper.Theme;

public final class ThemeActivity extends BaseActivity {

    /**
     * Starts this screen from any context; one shared instance is exposed through the static field
     * below.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public void launch(Context context) {
            Intent intent = new Intent(context, ThemeActivity.class);
            context.startActivity(intent);
        }
    }

    public static final Launcher launcher = new Launcher();

    public static final void restartActivity(ThemeActivity activity) {
        activity.restart();
    }

    private void restart() {
        // Restart the activity without animations
        Intent intent = getIntent();
        // Zero transitions are set both before and after finish to suppress the exit and entry
        // animations.
        overridePendingTransition(0, 0);
        // getIntent returns this activity's own intent, so the flag lands on the same intent that
        // is started again below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        Toolbar toolbar = findViewById(R.id.general_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recycler = findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recycler.setLayoutManager(lm);

        int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_title_paddings);
        recycler.addItemDecoration(new SpacingDecoration(spacing));

        Theme[] themes = Theme.getEntries().toArray(new Theme[0]);
        ArrayList<Theme> list = new ArrayList<>();
        for (Theme t : themes) {
            // Following the system night mode needs Android 10 (Q), so on Android 9 the list holds
            // only Light and Dark.
            if (t == Theme.System && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                continue;
            }
            list.add(t);
        }
        Theme[] filtered = list.toArray(new Theme[0]);

        ThemeAdapter adapter = new ThemeAdapter(this, filtered);
        // The choice is saved and applied before the restart, so the new instance checks the right
        // row when it binds.
        adapter.setOnThemeSelectedListener(theme -> {
            ThemeHelper.saveTheme(ThemeActivity.this, theme);
            restartActivity(ThemeActivity.this);
        });

        recycler.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
