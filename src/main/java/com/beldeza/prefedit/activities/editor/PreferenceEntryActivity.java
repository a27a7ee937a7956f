/*
 * Shows a screen for adding or updating one preference entry. It inflates the layout, checks that
 * every required view exists, and picks add or update mode depending on whether the launching
 * intent carries preference data. The working entry lives in _preferenceData, and both the type
 * spinner and the key field write into it as the user edits. Each spinner selection stores the
 * chosen type and swaps in a new EntryFragment built from the entry's current bundle. The
 * activity's result starts as cancelled.
 */
package com.beldeza.prefedit.activities.editor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beldeza.prefedit.R;
import com.beldeza.prefedit.core.models.PreferenceData;
import com.beldeza.prefedit.design.ThemeManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import d.a.a.a.r1.SaveClickListener;
import d.a.a.a.r1.r.EntryFragment;
import d.a.a.f.ActivityPreferenceEntryBinding;
import d.a.a.f.IncludedLayoutBinding;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class PreferenceEntryActivity extends AppCompatActivity {

    /**
     * Equals the platform's Activity.RESULT_CANCELED, which is 0.
     */
    public static final int RESULT_CANCELED = AppCompatActivity.RESULT_CANCELED;

    public ActivityPreferenceEntryBinding binding;

    /**
     * The entry being edited. It is set in onCreate before any listener is attached, then changed
     * in place by the spinner and key listeners, so it holds the form's current state.
     */
    public PreferenceData _preferenceData;

    /**
     * Replaced by a new instance on every spinner selection, so only the latest fragment is kept
     * here.
     */
    public EntryFragment _fragment;

    /**
     * Starting values for a new entry, keyed by type name. There is no "float" key, so a new float
     * entry gets the "false" fallback in onCreate.
     */
    public final Map<String, String> defaultValues = MapsKt.mapOf(
            new Pair<>("boolean", "false"),
            new Pair<>("int", "0"),
            new Pair<>("long", "0"),
            new Pair<>("string", "value"),
            new Pair<>("set", "entry1, entry2")
    );

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before inflation so that the window and
        // the inflated views use it.
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);

        /* Inflate view binding */
        final View root = getLayoutInflater().inflate(R.layout.activity_preference_entry, null, false);
        // Each required view is looked up in turn. A missing one throws with the resource name of
        // its ID, so a layout mismatch fails at startup rather than at first use.
        final AppBarLayout appBar = root.findViewById(R.id.app_bar);
        if (appBar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.app_bar)));
        }
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) root;
        final FloatingActionButton fab = root.findViewById(R.id.fab);
        if (fab == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.fab)));
        }
        final View includedView = root.findViewById(R.id.included);
        if (includedView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.included)));
        }
        // The nested views are searched under the included view rather than the root.
        final LinearLayoutCompat fragmentHolder = includedView.findViewById(R.id.fragmentHolder);
        if (fragmentHolder == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(includedView.getResources().getResourceName(R.id.fragmentHolder)));
        }
        final TextInputEditText keyInputEditText = includedView.findViewById(R.id.keyInputEditText);
        if (keyInputEditText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(includedView.getResources().getResourceName(R.id.keyInputEditText)));
        }
        final TextInputLayout keyInputLayout = includedView.findViewById(R.id.keyInputLayout);
        if (keyInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(includedView.getResources().getResourceName(R.id.keyInputLayout)));
        }
        final AppCompatSpinner prefTypeSpinner = includedView.findViewById(R.id.prefTypeSpinner);
        if (prefTypeSpinner == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(includedView.getResources().getResourceName(R.id.prefTypeSpinner)));
        }
        final TextView valueSection = includedView.findViewById(R.id.valueSection);
        if (valueSection == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(includedView.getResources().getResourceName(R.id.valueSection)));
        }
        final IncludedLayoutBinding included = new IncludedLayoutBinding((NestedScrollView) includedView, fragmentHolder,
                keyInputEditText, keyInputLayout, prefTypeSpinner, valueSection);
        final Toolbar toolbar = root.findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.toolbar)));
        }
        final CollapsingToolbarLayout toolbarLayout = root.findViewById(R.id.toolbar_layout);
        if (toolbarLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(R.id.toolbar_layout)));
        }
        // The root appears twice because the root view is itself the coordinator layout.
        binding = new ActivityPreferenceEntryBinding(coordinatorLayout, appBar, coordinatorLayout, fab, included,
                toolbar, toolbarLayout);
        setContentView(coordinatorLayout);

        /* Falls back to boolean when no type is passed */
        String prefType = getIntent().getStringExtra("preference_type");
        if (prefType == null) {
            prefType = "boolean";
        }
        final PreferenceData preferenceData = PreferenceData.Companion.fromIntent(getIntent());

        // No entry in the intent means add mode with an empty key. For example, type "set" gives
        // the value "entry1, entry2", while type "float" finds no default and gets "false".
        if (preferenceData == null) {
            /* Title should be add */
            binding.toolbarLayout.setTitle(getString(R.string.pref_entry_add));
            final String defaultValue = defaultValues.get(prefType);
            _preferenceData = new PreferenceData(prefType, "", defaultValue == null ? "false" : defaultValue);
        } else {
            binding.toolbarLayout.setTitle(getString(R.string.pref_entry_update));
            _preferenceData = preferenceData;
        }

        /* Set type etc */
        setSupportActionBar(binding.toolbar);

        final String[] options = {
                "boolean",
                "int",
                "long",
                "string",
                "set",
                "float"
        };

        // Registered before the setSelection call below, so the initial selection reaches this
        // listener and builds the first fragment.
        binding.included.prefTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // The position is looked up in options, so options must list the types in the same
                // order as the spinner's items.
                _preferenceData.type = options[position];

                // The type is stored before toBundle is called, so the new fragment's arguments
                // carry the chosen type. The replace call then removes whatever fragment the
                // holder showed before.
                _fragment = new EntryFragment();
                _fragment.setArguments(_preferenceData.toBundle());

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(binding.included.fragmentHolder.getId(), _fragment);
                fragmentTransaction.commit();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });

        // Picks the spinner item matching the entry's type. For example, "long" is at index 2, so
        // the spinner starts on the third item.
        binding.included.prefTypeSpinner.setSelection(ArraysKt.indexOf(options, _preferenceData.type));

        // The listener receives the activity itself. The public fields above are what code outside
        // this class can read from it.
        binding.fab.setOnClickListener(new SaveClickListener(this));

        // Attached before the setText call below, so that initial text also passes through
        // afterTextChanged.
        binding.included.keyInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Every edit overwrites the key, so the entry holds the field's full current text
                // rather than a change.
                _preferenceData.key = String.valueOf(editable);
            }
        });

        /* If we are editing the key, set it again */
        binding.included.keyInputEditText.setText(_preferenceData.key, TextView.BufferType.EDITABLE);

        // The result stays cancelled if the activity closes without a later setResult call.
        setResult(RESULT_CANCELED);
    }
}
