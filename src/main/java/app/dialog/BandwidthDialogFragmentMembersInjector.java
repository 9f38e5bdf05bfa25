/*
 * Injects a BandwidthDialogFragment: the androidx DialogFragment injector runs on it, then its
 * settings and monitor fields are taken from two providers held since construction.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.dialog.BandwidthDialogFragment;

import app.mobile.shared.bandwidth.BandwidthMonitor;
import app.mobile.shared.bandwidth.BandwidthSettings;

/**
 * Both fields are set after the DialogFragment base injection.
 */
public final class BandwidthDialogFragmentMembersInjector implements MembersInjector<BandwidthDialogFragment> {
  public final MembersInjector<DialogFragment> baseInjector;

  public final Provider<BandwidthSettings> bandwidthSettingsProvider;

  public final Provider<BandwidthMonitor> bandwidthProvider;

  public BandwidthDialogFragmentMembersInjector(MembersInjector<DialogFragment> baseInjector,
      Provider<BandwidthSettings> bandwidthSettingsProvider, Provider<BandwidthMonitor> bandwidthProvider) {
    this.baseInjector = baseInjector;
    this.bandwidthSettingsProvider = bandwidthSettingsProvider;
    this.bandwidthProvider = bandwidthProvider;
  }

  /**
   * Static factory that passes its three arguments straight to the constructor.
   */
  public static MembersInjector<BandwidthDialogFragment> create(
      MembersInjector<DialogFragment> baseInjector, Provider<BandwidthSettings> bandwidthSettingsProvider,
      Provider<BandwidthMonitor> bandwidthProvider) {
    return new BandwidthDialogFragmentMembersInjector(baseInjector, bandwidthSettingsProvider, bandwidthProvider);
  }

  @Override
  public void injectMembers(BandwidthDialogFragment instance) {
    // Null input throws a NullPointerException before any injector or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Each call to injectMembers asks both providers again, so two fragments share a settings or
    // monitor object only if the provider returns the same one.
    instance.bandwidthSettings = bandwidthSettingsProvider.get();
    instance.bandwidthMonitor = bandwidthProvider.get();
  }
}
