/*
 * Sets the stickers service field of a StickersManager from a provider; there is no base injector,
 * so no inherited members are filled.
 */
package app.dialog;

import dagger.MembersInjector;

import javax.inject.Provider;

import uk.co.valroro.api.service.StickersService;

public final class StickersMembersInjector implements MembersInjector<StickersManager> {
  public final Provider<StickersService> stickersProvider;

  public StickersMembersInjector(Provider<StickersService> stickersProvider) {
    this.stickersProvider = stickersProvider;
  }

  public static MembersInjector<StickersManager> create(Provider<StickersService> stickersProvider) {
    return new StickersMembersInjector(stickersProvider);
  }

  @Override
  public void injectMembers(StickersManager instance) {
    // Null is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.stickersService = stickersProvider.get();
  }
}
