package com.obviren.travelioapp;

import android.app.Application;

import androidx.room.Room;
import androidx.work.WorkManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.obviren.travelioapp.Module.FirebasePerfLogger.FirebasePerfLoggerPackage;
import com.solnodex.session.cards.network.CardsClient;
import com.solnodex.session.cards.network.CardsPaymentSession;

import java.util.Arrays;
import java.util.List;

import app.retry.RetryDeps;
import app.retry.RetryObserver;
import app.retry.RetryWorkerFactory;
import app.retry.WorkManagerFactory;
import app.retry.WorkManagerModule;
import app.scan.store.EventDao;
import app.scan.store.EventDatabase;
import app.scan.sync.SyncDependencies;
import app.share.SharePackage;
import co.ab180.airbridge.AirbridgeOption;
import co.ab180.airbridge.internal.AirbridgeModule;
import common.Logger;
import compressor.CompressorPackage;
import galnoren.EndpointProvider;
import galnoren.GalnorenService;
import galnoren.GalnorenServiceFactory;
import galnoren.RetrofitClientFactory;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import retry.RetryPolicyManager;
import utils.StringUtils;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new FirebasePerfLoggerPackage(), new CompressorPackage(), new SharePackage());
    }
  };

  private CardsPaymentSession cardsPaymentSession;
  private EventDao eventDao;
  private SyncDependencies syncDependencies;
  private WorkManager workManager;
  private AirbridgeModule airbridgeModule;

  @Override
  public void onCreate() {
    super.onCreate();
    // Endpoints default to the services' hosts; a system property points one elsewhere.
    cardsPaymentSession = new CardsPaymentSession(
        new CardsClient(System.getProperty("cards.api.url", CardsClient.DEFAULT_BASE_URL)),
        new Logger("CardsPaymentSession"));

    // Device-fingerprint scan SDK: stored scan events, sent by a retry worker that the observer
    // schedules whenever the newest stored event changes.
    eventDao = Room.databaseBuilder(this, EventDatabase.class, "galnoren-events.db").build().eventDao();
    EndpointProvider endpoints = new EndpointProvider(System.getProperty("galnoren.api.url"));
    GalnorenService service = new GalnorenServiceFactory(new RetrofitClientFactory(() -> endpoints)).get();
    logging.Logger scanLogger = new logging.Logger();
    CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    syncDependencies = new SyncDependencies(service, eventDao, new StringUtils(), new RetryPolicyManager(),
        scanLogger, ioScope, getString(R.string.galnoren_api_key));
    workManager = new WorkManagerFactory(new WorkManagerModule(), () -> this,
        () -> new RetryWorkerFactory(syncDependencies)).get();
    RetryObserver retryObserver = new RetryObserver(new RetryDeps(syncDependencies, workManager, scanLogger));
    BuildersKt.launch(ioScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> retryObserver.observe(continuation));

    // Attribution SDK: its module starts with the app.
    airbridgeModule = new AirbridgeModule();
    airbridgeModule.initialize(this, new AirbridgeOption(getString(R.string.airbridge_app_name),
        getString(R.string.airbridge_app_token)));
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public CardsPaymentSession getCardsPaymentSession() {
    return cardsPaymentSession;
  }

  public EventDao getEventDao() {
    return eventDao;
  }

  public SyncDependencies getSyncDependencies() {
    return syncDependencies;
  }

  public WorkManager getWorkManager() {
    return workManager;
  }

  public AirbridgeModule getAirbridgeModule() {
    return airbridgeModule;
  }
}
