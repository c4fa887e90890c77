package com.obviren.travelioapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.obviren.travelioapp.Module.FirebasePerfLogger.FirebasePerfLoggerPackage;
import com.solnodex.session.cards.network.CardsClient;
import com.solnodex.session.cards.network.CardsPaymentSession;

import java.util.Arrays;
import java.util.List;

import app.share.SharePackage;
import common.Logger;
import compressor.CompressorPackage;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new FirebasePerfLoggerPackage(), new CompressorPackage(), new SharePackage());
    }
  };

  private CardsPaymentSession cardsPaymentSession;

  @Override
  public void onCreate() {
    super.onCreate();
    // Endpoints default to the services' hosts; a system property points one elsewhere.
    cardsPaymentSession = new CardsPaymentSession(
        new CardsClient(System.getProperty("cards.api.url", CardsClient.DEFAULT_BASE_URL)),
        new Logger("CardsPaymentSession"));
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public CardsPaymentSession getCardsPaymentSession() {
    return cardsPaymentSession;
  }
}
