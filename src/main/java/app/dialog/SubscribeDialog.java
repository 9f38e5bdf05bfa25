/*
 * Offers a subscription from a dialog with a single start-trial button. A boolean resource chooses
 * between opening PurchaseActivity for a result and buying the first subscription the billing
 * helper lists for the latest configuration. A completed purchase refreshes subscription status,
 * tracks the purchase, shows a toast, notifies a SubscriptionAware host and closes. The helper is
 * either passed in or, when none is given, created in onCreate and disposed in onDestroy; the
 * instance is retained and keeps the activity it was built with.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.billing.ActionBarListener;
import app.billing.SubscriptionStatusManager;
import app.ui.model.PostEventType;
import app.listeners.SubscriptionAware;
import app.tracking.SubscriptionTracker;
import app.logging.AppLog;
import uk.co.valroro.activity.startup.PurchaseActivity;
import uk.co.valroro.api.service.ConfigurationServiceUncached;
import uk.co.valroro.application.DiscipleApplication;
import uk.co.valroro.subscription.IabSubscription;
import uk.co.valroro.tomiarayomi1.R;

@SuppressLint("ValidFragment")
public class SubscribeDialog extends DialogFragment {

    public ActionBarListener iabHelper;
    public SubscriptionStatusManager subscriptionManager;
    public ConfigurationServiceUncached configurationService;

    // true when no helper was passed in and this dialog creates and disposes its own
    public boolean ownsHelper = false;

    /**
     * The activity given to the constructor; onCreateDialog and the purchase callback use it
     * instead of getActivity().
     */
    public Activity host;

    public SubscribeDialog(Activity activity, ActionBarListener iab) {
        super();
        iabHelper = iab;
        ownsHelper = iab == null;

        // The application is initialised from this activity before injection, so
        // configurationService and subscriptionManager are set before onCreateDialog or a purchase
        // callback reads them.
        DiscipleApplication.init(activity);
        DiscipleApplication.getAppComponent().inject(this);

        // A retained instance keeps the helper, host and ownsHelper across configuration changes
        // instead of rebuilding them.
        this.setRetainInstance(true);
        host = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained fragments skip onCreate on recreation, so an owned helper is created and set up
        // once per instance.
        if(ownsHelper) {
            iabHelper = new ActionBarListener(getActivity());
            iabHelper.setup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A helper supplied by the caller is never disposed here; its lifecycle stays with the
        // caller.
        if(ownsHelper) {
            iabHelper.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown during
        // view destruction, as on rotation, from being reported as a dismissal that would remove
        // the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public static void show(FragmentActivity activity, ActionBarListener iab) {
        SubscribeDialog progressDialog = new SubscribeDialog(activity, iab);
        progressDialog.show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_subscribe, null);
        Button startTrialButton = (Button) view.findViewById(R.id.buttonStartTrial);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(host);
        alertDialog.setView(view);

        startTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the flag is set, purchasing moves to PurchaseActivity with the ordinal of
                // SUBSCRIPTION_PAGE_REQUEST as request code, and the dialog closes without using
                // the helper.
                if (getResources().getBoolean(R.bool.payment_option_page_when_unlocking_premium_content)) {
                    startActivityForResult(new Intent(getContext(), PurchaseActivity.class), PostEventType.SUBSCRIPTION_PAGE_REQUEST.ordinal());
                    dismiss();
                    return;
                }

                // Requires at least one subscription: only the first entry is purchased, and an
                // empty list throws on get(0).
                final List<IabSubscription> subscriptions = getHelper(SubscribeDialog.this).getSubscriptions(configurationService.getLatestConfiguration());

                getHelper(SubscribeDialog.this).purchase(subscriptions.get(0), new ActionBarListener.PurchaseCallback() {
                    @Override
                    public void onPurchaseComplete() {
                        // Runs only once the helper reports a completed purchase; the status
                        // refresh precedes tracking and every UI step.
                        subscriptionManager.refresh();

                        SubscriptionTracker subscribeTracker = new SubscriptionTracker();

                        IabSubscription subscription = subscriptions.get(0);

                        if (subscription != null) {
                            subscribeTracker.trackSubscription(subscription);
                        }

                        // The toast, onSubscribed and dismiss all need the host; without one only
                        // an error is logged and the dialog stays open.
                        if (getHostActivity(SubscribeDialog.this) != null) {
                            Toast.makeText(getHostActivity(SubscribeDialog.this), getString(R.string.resub_page_payment_successful_message), Toast.LENGTH_SHORT).show();

                            if (getHostActivity(SubscribeDialog.this) instanceof SubscriptionAware) {
                                ((SubscriptionAware) getHostActivity(SubscribeDialog.this)).onSubscribed();
                            }
                            dismiss();
                        } else {
                            AppLog.error("onPurchaseComplete() Activity is null WTF");
                        }
                    }
                });
            }
        });

        return alertDialog.create();
    }

    public static Activity getHostActivity(SubscribeDialog dialog) {
        return dialog.host;
    }

    /**
     * Static accessors give the click and purchase callbacks access to this dialog's host and
     * helper.
     */
    public static ActionBarListener getHelper(SubscribeDialog dialog) {
        return dialog.iabHelper;
    }
}
