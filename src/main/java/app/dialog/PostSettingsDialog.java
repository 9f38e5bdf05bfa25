/*
 * Shows an alert dialog for editing post options: which group wall to post to, whether to send a
 * notification and whether the post is subscriber-only. newInstance packs a PostRequestOptions
 * object and two visibility flags into the fragment arguments. onCreate unpacks them after
 * injection, and onCreateDialog binds the spinner and both switches so they write straight into
 * that options object. Pressing Ok hands that same options object to the listener given through
 * setListener, while Cancel only dismisses.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import app.helpers.UserHelper;
import app.logging.AppLog;
import uk.co.valroro.api.request.PostRequestOptions;
import uk.co.valroro.application.DiscipleApplication;
import uk.co.valroro.model.Group;
import uk.co.valroro.model.User;
import uk.co.valroro.tomiarayomi1.R;

public class PostSettingsDialog extends DialogFragment {

    public Spinner wallSpinner;
    public Switch notifySwitch;
    public Switch exclusiveSwitch;
    /**
     * Both flags start true but are overwritten from the arguments in onCreate whenever arguments
     * exist.
     */
    public boolean pnSwitchEnabled = true;
    public boolean subscriberOnlyEnabled = true;
    /**
     * Edited in place by the spinner and switch listeners; it must be non-null by onCreateDialog,
     * which reads it without a check.
     */
    public PostRequestOptions options;
    public OnOptionsChangedListener listener;
    public GroupAdapter groupAdapter;
    /**
     * Supplies the current user whose accessible groups fill the wall spinner;
     * PostSettingsDialog_MembersInjector assigns it from its provider.
     */
    public UserHelper postService;

    public PostSettingsDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes before onCreateDialog, which needs postService to find the current user.
        DiscipleApplication.getAppComponent().inject(this);
        Bundle args = this.getArguments();
        // getBoolean returns false for a missing key, so a bundle lacking pnSwitchEnabled hides
        // the notification switch even though the field started true; with no arguments the flags
        // stay true and options stays null.
        if(args != null) {
            this.options = args.getParcelable("postOptions");
            this.subscriberOnlyEnabled = args.getBoolean("subscriberOnlyEnabled");
            this.pnSwitchEnabled = args.getBoolean("pnSwitchEnabled");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog_customView = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.post_setting_dialog_layout, null);

        View pnSwitch = view.findViewById(R.id.pnSwitchContainer);
        View exclusive = view.findViewById(R.id.exclusiveContainer);

        notifySwitch = (Switch)view.findViewById(R.id.post_settings_pn_switch);
        exclusiveSwitch = (Switch)view.findViewById(R.id.post_settings_exclusive_switch);

        dialog_customView.setView(view)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With no listener set, Ok just closes the dialog and the edits remain
                        // only in this dialog's options.
                        if(getListener(PostSettingsDialog.this) != null) {
                            getListener(PostSettingsDialog.this).onOptionsChanged(getOptions(PostSettingsDialog.this));
                        }
                    }
                });

        // Both containers are hidden first and then shown per flag, so pnSwitchEnabled=false with
        // subscriberOnlyEnabled=true leaves only the exclusive container visible.
        pnSwitch.setVisibility(View.GONE);
        exclusive.setVisibility(View.GONE);

        if(pnSwitchEnabled) pnSwitch.setVisibility(View.VISIBLE);
        if(subscriberOnlyEnabled) exclusive.setVisibility(View.VISIBLE);


        // The switches are seeded before their change listeners are attached below, so setting the
        // initial state does not write back into options.
        notifySwitch.setChecked(options.isNotify());
        exclusiveSwitch.setChecked(options.isSubscriberOnly());

        wallSpinner = (Spinner) view.findViewById(R.id.wall_spinner);

        User user = postService.getCurrentUser();
        // Rows follow the order of the current user's filtered accessible groups.
        groupAdapter = new GroupAdapter(getActivity(), R.layout.new_post_page_wall_type_element,
                user.getFilteredAccessibleGroups());
        wallSpinner.setAdapter(groupAdapter);
        wallSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                AppLog.debug("Selected: " + position);
                // The selected Group is read from the spinner, and its key replaces the wall
                // stored in options.
                Group wall = (Group) wallSpinner.getSelectedItem();
                options.setWall(wall.getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Preselects the stored wall: with group keys a and b and a stored wall of b, the loop
        // stops at i=1 and selects it; a null wall or no matching key leaves the spinner at its
        // default first position.
        if(options.getWall() != null) {
            for(int i=0; i < groupAdapter.getCount(); i++) {
                Group g = groupAdapter.getItem(i);
                if(g.getKey().equals(options.getWall())) {
                    wallSpinner.setSelection(i);
                    break;
                }
            }
        }

        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                options.setNotify(isChecked);
            }
        });
        exclusiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                options.setSubscriberOnly(isChecked);
            }
        });

        return dialog_customView.create();
    }

    public static PostSettingsDialog newInstance(PostRequestOptions options, boolean pnSwitchEnabled, boolean subscriberOnlyEnabled){
        PostSettingsDialog dialog = new PostSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("postOptions", options);
        bundle.putBoolean("subscriberOnlyEnabled", subscriberOnlyEnabled);
        bundle.putBoolean("pnSwitchEnabled", pnSwitchEnabled);
        dialog.setArguments(bundle);
        return dialog;
    }

    public interface OnOptionsChangedListener {
        public void onOptionsChanged(PostRequestOptions postRequestOptions);
    }

    public void setListener(OnOptionsChangedListener listener) {
        this.listener = listener;
    }

    public static Spinner getWallSpinner(PostSettingsDialog dialog) {
        return dialog.wallSpinner;
    }

    /**
     * Static accessors let the anonymous listeners above reach this dialog's fields.
     */
    public static PostRequestOptions getOptions(PostSettingsDialog dialog) {
        return dialog.options;
    }

    public static OnOptionsChangedListener getListener(PostSettingsDialog dialog) {
        return dialog.listener;
    }

    /**
     * Renders each Group by its name, reusing a recycled row when one is passed in; as an inner
     * class it inflates rows through the enclosing dialog's activity, so it works only while the
     * dialog is attached.
     */
    public class GroupAdapter extends ArrayAdapter<Group> {

        public GroupAdapter(Context context, int textViewResourceId, List<Group> groups) {
            super(context, textViewResourceId, groups);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Draws rows in the open list; getView below draws the collapsed selection with the
            // same layout and text.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_newpost_wall_element, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(getItem(position).getName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so the id handed to onItemSelected matches its position
            // argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_newpost_wall_element, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(getItem(position).getName());

            return convertView;
        }
    }
}
