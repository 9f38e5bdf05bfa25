/*
 * Fills PostSettingsDialog's single injectable field. injectMembers rejects a null instance, lets
 * the parent injector handle the DialogFragment supertype first, then sets postService from its
 * provider; onCreateDialog later uses that field to look up the current user.
 */
package app.dialog;

import android.app.DialogFragment;

import javax.inject.Provider;

import app.helpers.UserHelper;
import dagger.MembersInjector;

public final class PostSettingsDialog_MembersInjector implements MembersInjector<PostSettingsDialog> {

    public final MembersInjector<DialogFragment> parentInjector;
    public final Provider<UserHelper> postServiceProvider;

    public PostSettingsDialog_MembersInjector(MembersInjector<DialogFragment> parentInjector,
            Provider<UserHelper> postServiceProvider) {
        this.parentInjector = parentInjector;
        this.postServiceProvider = postServiceProvider;
    }

    public static MembersInjector<PostSettingsDialog> create(MembersInjector<DialogFragment> parentInjector,
            Provider<UserHelper> postServiceProvider) {
        return new PostSettingsDialog_MembersInjector(parentInjector, postServiceProvider);
    }

    @Override
    public void injectMembers(PostSettingsDialog instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        parentInjector.injectMembers(instance);
        // The provider is asked again on each injection, so instance sharing follows its binding.
        instance.postService = postServiceProvider.get();
    }
}
