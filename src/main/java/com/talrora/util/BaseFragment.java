/*
 * A base Android fragment that forwards toolbar, toast and alert requests to its host activity,
 * cast to BaseActivity and kept in the baseActivity field by both onAttach and onCreateView.
 * onCreateView picks the navigation icon and drawer indicator from showUpButton, then clears
 * title, subtitle and logo through setChatToolbar, so subclasses set their own toolbar content
 * after calling super. Dialog helpers report clicks back through the overridable buttonOKClicked
 * and buttonCancelClicked hooks, or finish the activity when asked to exit. Lifecycle callbacks
 * log each stage, cancel Croutons on pause and hide the soft keyboard on destroy.
 */
package com.talrora.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.talrora.activity.R;
import com.talrora.customviews.MaterialDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseFragment extends Fragment
{

    /**
     * Host activity read by every forwarding method below, so none of them may run before onAttach
     * has set it.
     */
    protected BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	// Reassigned here as well as in onAttach; the cast throws ClassCastException if the host
    	// is not a BaseActivity.
    	baseActivity = (BaseActivity) getActivity();
    	// A true result swaps in the back arrow as navigation icon and turns the drawer indicator
    	// off; false turns the drawer indicator back on.
    	if(showUpButton())
    	{
    		setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
    		baseActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	}
    	else
    	{
    		baseActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
    	}
		// Passing nulls clears whatever title, subtitle and logo an earlier fragment left in the
		// toolbar before this fragment's view is built.
		setChatToolbar(null, null, null);
        // Fragment's default returns null, so a subclass calls this for the toolbar setup and then
        // returns its own inflated view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

 
    protected void setToolbarTitle(String title) {
        baseActivity.setToolbarTitle(title);
    }

    protected View getToolbarLogo() {
        return baseActivity.getToolbarLogo();
    }

    protected void setToolbarSubTitle(String subTitle) {
        baseActivity.setToolbarSubTitle(subTitle);
    }

    protected void setNavigationIcon(Drawable icon) {
        baseActivity.setNavigationIcon(icon);
    }

    protected void setToolbarLogo(Drawable logo) {
        baseActivity.setToolbarLogo(logo);
    }

    /**
     * Applies title, subtitle and logo in that order, each forwarded to the host activity.
     */
    protected void setChatToolbar(String title, String subTitle, Drawable logo) {
        setToolbarTitle(title);
        setToolbarSubTitle(subTitle);
        setToolbarLogo(logo);
    }

    /**
     * this function is called in onCreateView to identify if up arrow needed in title bar.
     * if a particular sub class needs to show/hide same it needs override this function.
     * by default keep on showing up arrow.
     */
    protected boolean showUpButton() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set at attach time, before onCreateView, so the helpers already work between attach and
        // view creation.
        baseActivity = (BaseActivity) activity;
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * shows error toast
     *
     * @param msg message string
     */
    public void showErrorToast(String msg) {
        baseActivity.showErrorToast(msg);
    }

    protected void matchCustomMenu() {
    }

    /**
     * shows a success toast just like error toast
     *
     * @param msg message string
     */
    public void showSuccessToast(String msg) {
        baseActivity.showSuccessToast(msg);
    }

    /**
     * Both plain showAlert overloads build a new AlertDialog on the given context with a single
     * neutral Ok button that only closes it; any exception while building or showing is printed
     * and swallowed.
     */
    public final void showAlert(String message, Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle("Attention")
                    .setNeutralButton("Ok", null)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shows simple alert
     */
    public final void showAlert(Context context, String title, String message) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle(title)
                    .setNeutralButton("Ok", null)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other showAlert overloads, the listener receives the Ok click and
     * setCancelable(false) is applied to the shown dialog, so back presses and outside touches do
     * not dismiss it.
     */
    public final void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle(title)
                    .setNeutralButton("Ok", listener)
                    .show().setCancelable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null button titles fall back to Ok and Cancel, e.g. (ctx, msg, null, "No", false) shows Ok
     * and No; the title is always the app_name string resource. Cancel calls buttonCancelClicked;
     * Ok calls killActivity when isExit is true, otherwise buttonOKClicked() without a request
     * code.
     */
    public final void showAlertOkCancel(Context context, String message, String buttonOneTitle, String buttonTwoTitle, final boolean isExit) {
        try {
            String okTitle = ((buttonOneTitle == null) ? "Ok" : buttonOneTitle);
            String cancelTitle = (buttonTwoTitle == null) ? "Cancel" : buttonTwoTitle;
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle(com.rv.restclient.R.string.app_name)
                    .setNeutralButton(cancelTitle, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            buttonCancelClicked();
                        }
                    })
                    .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (isExit == true) {
                                killActivity();
                            } else {
                                buttonOKClicked();
                            }
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the custom MaterialDialog instead of AlertDialog, and the titles are passed as given
     * with no null fallback. The dialog is dismissed before each hook runs, and the positive hook
     * receives requestCode so one fragment can tell several dialogs apart.
     */
    public final void showAlertOkCancel(Context context, String title,
            String message, String buttonOKTitle, String buttonCancelTitle, final int requestCode) {
        try {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title).setMessage(message)
                    .setPositiveButton(buttonOKTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            buttonOKClicked(requestCode);
                        }
                    })
                    .setNegativeButton(buttonCancelTitle, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            buttonCancelClicked();
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button variant: a null title falls back to Ok, and the click passes requestCode to
     * buttonOKClicked(int).
     */
    public final void showAlertOK(Context context, String message, String buttonOKTitle, final int requestCode) {
        try {
            String okTitle = ((buttonOKTitle == null) ? "Ok" : buttonOKTitle);
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle(com.rv.restclient.R.string.app_name)
                    .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            buttonOKClicked(requestCode);
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks for subclasses to override; the dialog helpers above call them after closing
     * their dialog.
     */
    public void buttonOKClicked(int requestCode) {
    }

    public void buttonOKClicked() {
    }

    public void buttonCancelClicked() {

    }


    /**
     * Finishes the whole host activity, not only this fragment.
     */
    public void killActivity() {
        baseActivity.finish();
    }

    public void showDialogFragment(DialogFragment dialogFragment, String fragmentTag) {

        // A NullPointerException anywhere in this block, such as getActivity() returning null once
        // the fragment is detached, is printed and the dialog is not shown.
        try {
            if (fragmentTag == null) {
                fragmentTag = "Dialog";
            }
            final BaseActivity baseactivity = (BaseActivity) getActivity();
            // Refreshes the activity's fragmentManager field before use; if it is null the method
            // returns without showing anything.
            baseactivity.fragmentManager = baseactivity.getFragmentManager();
            if (baseactivity.fragmentManager == null)
            	 return;

            final FragmentTransaction ft = baseactivity.fragmentManager
                    .beginTransaction();
            // Any fragment already holding the tag is removed in the same transaction that adds
            // the new dialog, so repeated calls with one tag replace rather than stack dialogs.
            // The lookup goes through this fragment's manager while the transaction comes from the
            // activity's.
            Fragment prev = getFragmentManager().findFragmentByTag(fragmentTag);
            if (prev != null) {
                ft.remove(prev);
            }
            try {
                // show commits the transaction; an IllegalStateException, which the framework
                // throws when committing after the activity state was saved, is printed and the
                // dialog is skipped.
                dialogFragment.show(ft, fragmentTag);
            } catch (java.lang.IllegalStateException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ILog.i("Fragment OnStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        ILog.i("Fragment OnPause");
        // Cancels every queued or visible Crouton message so none stays on screen while the
        // fragment is paused.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onResume() {
        super.onResume();
        ILog.i("Fragment OnResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        ILog.i("Fragment OnStop");
    }

    @Override
    public void onDestroyView() {
        System.gc();
        super.onDestroyView();

        // Marks the instance as retained once its view is torn down; from then on the framework
        // keeps this fragment object across configuration changes instead of recreating it.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
    	// Runs before super.onDestroy while baseActivity is still set, since hideSoftKeyboard
    	// reads it.
    	hideSoftKeyboard();
        super.onDestroy();
        ILog.i("Fragment OnDestroy");
    }

    @Override
    public void onDetach() {
        ILog.i("Fragment OnDetach");
        super.onDetach();
    }
    
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Only a focused view supplies a window token for the input method manager, so with no
        // focus nothing is hidden. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
        // explicitly.
        if(baseActivity.getCurrentFocus() != null)
        {
        	inputMethodManager.hideSoftInputFromWindow(baseActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
