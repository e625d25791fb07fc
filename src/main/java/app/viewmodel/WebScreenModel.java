/*
 * Runs one web page screen: it publishes screen state as a StateFlow, creates WebView instances
 * that load a URL tagged with a fresh traceId, and turns WebView client and chrome client
 * callbacks into state changes and tracking events. The constructor wires collaborators to method
 * references on this model. It then creates the first WebView and, for a high-risk startup,
 * launches a blank-screen guard. webView, jsBridgeManager and currentUrl are replaced together by
 * createWebView. rebuildWebView swaps in a new WebView after renderer loss, a domain switch or a
 * silent blank-screen recovery, then cleans up the old one on the main dispatcher.
 */
package app.viewmodel;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.coroutines.EmptyCoroutineContext;

import actions.PendingTask;
import actions.StaticCallback;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import bridge.EventReporter;
import bridge.JsBridgeManager;
import bridge.NoArgReference;
import bridge.PageTracker;

import callbacks.ModelCallback;
import callbacks.TrackerCallback;

import functions.OneArgReference;

import java.util.ArrayList;
import java.util.UUID;

import jobs.SuspendBlock;

import navigation.AppNavigator;
import navigation.RouteMapper;

import org.json.JSONException;
import org.json.JSONObject;

import posting.ViewTask;

import recovery.RecoveryController;

import references.TwoArgReference;

import scopes.ModelScopes;

import tracking.TrackerReference;

import urls.UrlNormalizer;

import webview.AppWebChromeClient;
import webview.ChromeClientCallbacks;
import webview.DomainSwitcher;
import webview.EntryInfo;
import webview.ErrorWebViewClient;
import webview.ExitInterceptor;
import webview.OldWebViewCleanup;
import webview.PageLoadHandler;
import webview.WebViewClientCallbacks;
import webview.WebViewFactory;

import widget.AppWebView;

/** 领域层：负责状态治理、恢复策略、埋点事件、URL 变换规则与实例重建调度。 */
public final class WebScreenModel {
   /**
    * Only changed through updateState's compare-and-set loop; screenState is the read-only view
    * handed out to observers.
    */
   public final MutableStateFlow mutableScreenState;
   public final StateFlow screenState;
   /**
    * rebuildWebView increments this once per rebuild; the plain retryCount field is only read
    * here, into rebuild events.
    */
   public final MutableStateFlow retryCounter;
   public final StateFlow retryCountState;

   public final String initialUrl;
   public final AppNavigator appNavigator;
   public final RouteMapper routeMapper;
   /**
    * Passed to the factory; createWebView gives factory.pendingCallbacks to each new WebView's
    * bridge manager.
    */
   public final ArrayList pendingCallbacks;
   public final ExitInterceptor exitInterceptor;
   public final EntryInfo entryInfo;  // 页面入口信息
   public final WebViewFactory webViewFactory;  // 领域工厂：WebView 生命周期编排
   public final RecoveryController recoveryController;
   public final PageTracker pageTracker;
   public final PageLoadHandler loadHandler;
   public final DomainSwitcher domainSwitcher;
   public final ErrorWebViewClient errorClient;
   public final AppWebChromeClient chromeClient;

   /**
    * Replaced by rebuildWebView, so a reference read earlier may point to an instance that is
    * already being cleaned up.
    */
   public AppWebView webView;
   /**
    * Holds the traceId-tagged URL after createWebView, or the raw fallback URL after
    * loadFallbackUrl; an empty value makes trackLoadingDuration fall back to the WebView's URL.
    */
   public String currentUrl;
   /**
    * Set when a full-screen view is shown and cleared by hideFullScreenCustomView before it
    * decides whether to notify.
    */
   public WebChromeClient.CustomViewCallback fullScreenCallback;
   public JsBridgeManager jsBridgeManager;
   public int retryCount;

   /**
    * Zero means no WebView has been created yet, so the next creation is reported with reason
    * "initial"; every later one is "rebuild".
    */
   public int webViewCreateCount;
   /**
    * Set by onSilentRebuildRequested to drop a repeat request; rebuildWebView clears it, along
    * with blankGuardArmed.
    */
   public boolean rebuildPending;
   public boolean blankGuardArmed;

    /**
     * The collaborators are built in dependency order: pageTracker before domainSwitcher, which
     * receives its trackDomainSwitch, and domainSwitcher before loadHandler and errorClient, which
     * call into it. createWebView must come last because it reads webViewFactory, pageTracker and
     * both clients.
     */
    public WebScreenModel(Context context, String initialUrl, AppNavigator appNavigator, RouteMapper routeMapper) {
      this.initialUrl = initialUrl;
      this.appNavigator = appNavigator;
      this.routeMapper = routeMapper;
      // Starts with progress 0, not loading, status INITIAL, no domain switch and no custom view,
      // in the same field order that updateState's keepMask uses.
      WebScreenState initialState = new WebScreenState(0.0F, false, PageStatus.INITIAL, false, null);
      this.mutableScreenState = StateFlowKt.MutableStateFlow(initialState);
      this.screenState = FlowKt.asStateFlow(this.mutableScreenState);
      this.retryCounter = StateFlowKt.MutableStateFlow(0);
      this.retryCountState = FlowKt.asStateFlow(this.retryCounter);
      this.currentUrl = initialUrl;
      this.pendingCallbacks = new ArrayList();
      // Every collaborator gets the same model scope from ModelScopes.of, so their launched jobs
      // run in that scope.
      this.exitInterceptor = new ExitInterceptor(context, ModelScopes.of(this), new ModelCallback(this, 1));
      // 创建页面入口信息
      this.entryInfo = new EntryInfo(context, initialUrl);
       this.recoveryController = new RecoveryController(ModelScopes.of(this), new ModelCallback(this, 14),
               new ModelCallback(this, 15),
               new ModelCallback(this, 2),
               new ModelCallback(this, 3),
               new NoArgReference(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 7),
               new ModelCallback(this, 4)
       );
       // webTraceProperties is handed over as a reference, so each event reads currentUrl at the
       // moment it is built.
       this.pageTracker = new PageTracker(ModelScopes.of(this), new NoArgReference(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 10), new TrackerCallback(this, 1));
       // The loading, error and rebuild callbacks let the switcher drive this model's state and
       // its WebView rebuild without holding the model itself.
       this.domainSwitcher = new DomainSwitcher(ModelScopes.of(this), new StaticCallback(15), new StaticCallback(16), new ModelCallback(this, 5), new SuspendBlock(2, null), new ThreeArgReference(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 3), new OneArgReference(1, this, WebScreenModel.class, "loadFallbackUrl", "loadFallbackUrl(Ljava/lang/String;)V", 0, 0, 6), new NoArgReference(0, this, WebScreenModel.class, "showDomainSwitchLoading", "showDomainSwitchLoading()V", 0, 0, 3), new NoArgReference(0, this, WebScreenModel.class, "showUnknownLoadError", "showUnknownLoadError()V", 0, 0, 4), new NoArgReference(0, this, WebScreenModel.class, "showNetworkError", "showNetworkError()V", 0, 0, 5), new TrackerReference(2, pageTracker, PageTracker.class, "trackDomainSwitch", "trackDomainSwitch(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, 1), new OneArgReference(1, this, WebScreenModel.class, "rebuildForDomainSwitch", "rebuildForDomainSwitch(Ljava/lang/String;)V", 0, 0, 5));
       CoroutineScope loadScope = ModelScopes.of(this);
       // Failed-URL checks and domain switching go to domainSwitcher, while silent rebuild and
       // white-screen error requests come back to onSilentRebuildRequested and
       // onWhiteScreenErrorRequested.
       this.loadHandler = new PageLoadHandler(loadScope, initialUrl, entryInfo, pageTracker, new ModelCallback(this, 7), new ModelCallback(this, 8), new ModelCallback(this, 9), new ThreeArgReference(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 4), new OneArgReference(1, domainSwitcher, DomainSwitcher.class, "shouldSwitchDomainForFailedUrl", "shouldSwitchDomainForFailedUrl(Ljava/lang/String;)Z", 0, 0, 7), new NoArgReference(0, domainSwitcher, DomainSwitcher.class, "switchCurrentDomain", "switchCurrentDomain()V", 0, 0, 9), new OneArgReference(1, this, WebScreenModel.class, "onSilentRebuildRequested", "onSilentRebuildRequested(Ljava/lang/String;)V", 0, 0, 8), new TwoArgReference(2, this, WebScreenModel.class, "onWhiteScreenErrorRequested", "onWhiteScreenErrorRequested(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 8));
       // Page start, finish, commit-visible, main-frame, HTTP, SSL and renderer-gone events are
       // routed to this model's handlers; load errors also go to domainSwitcher.handleLoadError.
       this.errorClient = new ErrorWebViewClient(new WebViewClientCallbacks(new ModelCallback(this, 10), new ModelCallback(this, 11), new ThreeArgReference(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 1), new TwoArgReference(2, this, WebScreenModel.class, "onWebPageStarted", "onWebPageStarted(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 3), new TwoArgReference(2, this, WebScreenModel.class, "onWebPageFinished", "onWebPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 4), new TwoArgReference(2, this, WebScreenModel.class, "onWebPageCommitVisible", "onWebPageCommitVisible(Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 5), new TwoArgReference(2, domainSwitcher, DomainSwitcher.class, "handleLoadError", "handleLoadError(Ljava/lang/String;I)V", 0, 0, 6), new ThreeArgReference(3, this, WebScreenModel.class, "onMainFrameLoadError", "onMainFrameLoadError(Ljava/lang/String;ILjava/lang/String;)V", 0, 0, 2), new TwoArgReference(2, this, WebScreenModel.class, "onMainFrameHttpError", "onMainFrameHttpError(Ljava/lang/String;I)V", 0, 0, 7), new TwoArgReference(2, this, WebScreenModel.class, "onWebSslError", "onWebSslError(Ljava/lang/String;Ljava/lang/Integer;)V", 0, 0, 2), new FourArgReference(4, this, WebScreenModel.class, "onWebRenderProcessGone", "onWebRenderProcessGone(Landroid/webkit/WebView;Ljava/lang/Boolean;Ljava/lang/Integer;Z)V", 0, 0)));
       errorClient.navigator = appNavigator;
       this.chromeClient = new AppWebChromeClient(new ChromeClientCallbacks(new ThreeArgReference(3, this, WebScreenModel.class, "logWebViewSnapshot", "logWebViewSnapshot(Ljava/lang/String;Landroid/webkit/WebView;Ljava/lang/String;)V", 0, 0, 0), new OneArgReference(1, this, WebScreenModel.class, "onWebProgressChanged", "onWebProgressChanged(I)V", 0, 0, 4), new TwoArgReference(2, this, WebScreenModel.class, "onShowFullScreenCustomView", "onShowFullScreenCustomView(Landroid/view/View;Landroid/webkit/WebChromeClient$CustomViewCallback;)V", 0, 0, 1), new NoArgReference(0, this, WebScreenModel.class, "onHideFullScreenCustomView", "onHideFullScreenCustomView()V", 0, 0, 2)));
      this.webViewFactory = new WebViewFactory(context, appNavigator, pendingCallbacks, exitInterceptor, new ModelCallback(this, 12), new ModelCallback(this, 13), pageTracker, entryInfo, new NoArgReference(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 8));
      // The first WebView starts loading here, so the traceId, page-start tracking and lifecycle
      // events are all emitted during construction.
      this.webView = this.createWebView(initialUrl);
      // 启动日志
      Log.i("webTrace", "WebScreenModel.init " + "initialUrl=" + this.initialUrl + " " + "entrySource=" + entryInfo.entrySource + " " + "entryRoute=" + entryInfo.entryRoute + " " + "entryRawRoute=" + entryInfo.entryRawRoute + " " + "entryRouteReason=" + entryInfo.entryRouteReason + " " + "entryFlags=" + entryInfo.entryFlags + " " + "processAgeMs=" + entryInfo.processAgeMs + " " + "lastTopUrl=" + entryInfo.lastTopUrl + " " + "highRisk=" + entryInfo.isHighRiskStartup + " " + "recentRendererGone=" + entryInfo.hasRecentRendererGone + " " + "recentRendererGoneAgeMs=" + entryInfo.recentRendererGoneAgeMs);
      // 启动白屏保护——仅高风险启动且尚未恢复过时调度检查
      if (entryInfo.isHighRiskStartup) {
         // A URL carrying the _wr=1 marker, which onSilentRebuildRequested appends, is taken as
         // already recovered, so no second guard is scheduled.
         if (this.initialUrl.contains("_wr=1")) {
            Log.i("webTrace", "startupBlankGuard skip reason=alreadyRecovered initialUrl=" + this.initialUrl);
            return;
         }
         Log.i("webTrace", "startupBlankGuard schedule delayMs=3500 " + "entrySource=" + entryInfo.entrySource + " " + "entryRoute=" + entryInfo.entryRoute + " " + "entryFlags=" + entryInfo.entryFlags + " " + "processAgeMs=" + entryInfo.processAgeMs + " " + "lastTopUrl=" + entryInfo.lastTopUrl + " " + "recentRendererGone=" + entryInfo.hasRecentRendererGone + " " + "recentRendererGoneAgeMs=" + entryInfo.recentRendererGoneAgeMs);
         // The guard runs as a coroutine in the load scope through loadHandler; each branch
         // returns so the not-high-risk log below is written only when no guard was considered.
         BuildersKt.launch(loadScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendBlock(this.loadHandler, null, 5));
         return;
      }
      Log.i("webTrace", "startupBlankGuard skip reason=notHighRisk " + "entrySource=" + entryInfo.entrySource + " " + "processAgeMs=" + entryInfo.processAgeMs + " " + "lastTopUrl=" + entryInfo.lastTopUrl + " " + "recentRendererGone=" + entryInfo.hasRecentRendererGone + " " + "recentRendererGoneAgeMs=" + entryInfo.recentRendererGoneAgeMs);
   }

    /**
     * start true records the start time only when none is pending, so repeated page starts keep
     * the first one; start false emits the duration once and clears it. The URL falls back from
     * currentUrl to the WebView's URL to initialUrl when currentUrl is empty.
     */
    public final void trackLoadingDuration(boolean start) {
      try {
         String url = this.currentUrl;
         if (url.length() == 0) {
            String webViewUrl = this.webView.getUrl();
            if (webViewUrl != null) {
               url = webViewUrl;
            } else {
               url = this.initialUrl;
            }
         }
         String normalizedUrl = UrlNormalizer.normalize(url);
         PageTracker tracker = this.pageTracker;
         if (start) {
            // 仅记录第一次进入加载页的时间
            if (tracker.loadingStartMs == null) {
               tracker.loadingStartMs = System.currentTimeMillis();
               JSONObject props = tracker.baseProperties();
               props.put("trace_id", tracker.traceId);
               props.put("url", normalizedUrl);
               PageTracker.track("loading_page_view", props);
            }
         } else {
            Long startMs = tracker.loadingStartMs;
            if (startMs != null) {
               tracker.loadingStartMs = null;
               long elapsed = System.currentTimeMillis() - startMs;
               // A clock that moved backwards gives a negative elapsed time, which is clamped to
               // 0; for example, 2500 ms becomes 2.5 seconds.
               double stayDuration = (elapsed < 0L ? 0L : elapsed) / 1000.0;
               JSONObject props = tracker.baseProperties();
               props.put("trace_id", tracker.traceId);
               props.put("url", normalizedUrl);
               props.put("stay_duration", stayDuration);
               PageTracker.track("loading_page_duration", props);
            }
         }
      } catch (Throwable e) {
         // JSONException from put is rethrown unchanged, without being declared or wrapped.
         throw sneakyThrow(e);
      }
   }

    /**
     * Hides any full-screen view and resets the recovery state and load flags before creating the
     * new instance, so callbacks from the new page start from a clean state. Events are reported
     * before and after creation. Then retryCounter is incremented and the old WebView is cleaned
     * up later on the main dispatcher.
     */
    public final void rebuildWebView(String targetUrl, String reason) {
      try {
         this.hideFullScreenCustomView(true);
         WebView oldWebView = this.webView;
         this.recoveryController.reset();
         PageLoadHandler handler = this.loadHandler;
         handler.loadStarted = false;
         handler.loadFinished = false;
         this.rebuildPending = false;
         this.blankGuardArmed = false;
         // Old-instance details are read before createWebView swaps webView and currentUrl.
         JSONObject requested = buildEntryProperties(this);
         requested.put("stage", "requested");
         requested.put("reason", reason);
         requested.put("target_url", targetUrl);
         requested.put("old_webview_hash", System.identityHashCode(oldWebView));
         String oldUrl = oldWebView.getUrl();
         requested.put("old_url", oldUrl == null ? "" : oldUrl);
         String oldOriginalUrl = oldWebView.getOriginalUrl();
         requested.put("old_original_url", oldOriginalUrl != null ? oldOriginalUrl : "");
         requested.put("old_progress", oldWebView.getProgress());
         requested.put("retry_count", this.retryCount);
         EventReporter.report("webview_rebuild", requested);
         Log.i("webTrace", "rebuildWebView reason=" + reason + " " + "oldHash=" + System.identityHashCode(oldWebView) + " " + "target=" + targetUrl);
         // createWebView also updates currentUrl and jsBridgeManager, so once this returns all
         // three refer to the new instance.
         AppWebView newWebView = this.createWebView(targetUrl);
         this.webView = newWebView;
         JSONObject created = buildEntryProperties(this);
         created.put("stage", "new_webview_created");
         created.put("reason", reason);
         created.put("target_url", targetUrl);
         created.put("old_webview_hash", System.identityHashCode(oldWebView));
         created.put("new_webview_hash", System.identityHashCode(newWebView));
         created.put("retry_count", this.retryCount);
         EventReporter.report("webview_rebuild", created);
         MutableStateFlow counter = this.retryCounter;
         Object value;
         // This is a retry loop: it rereads the value and tries again while compareAndSet returns false, so
         // concurrent increments are not lost.
         do {
            value = counter.getValue();
         } while (!counter.compareAndSet(value, ((Number) value).intValue() + 1));
         // 旧实例在主线程协程中回收
         BuildersKt.launch(ModelScopes.of(this), Dispatchers.getMain(), CoroutineStart.DEFAULT, new OldWebViewCleanup(oldWebView, new NoArgReference(0, this, WebScreenModel.class, "webTraceProperties", "webTraceProperties()Lorg/json/JSONObject;", 0, 0, 6), reason, targetUrl, new ModelCallback(this, 6), null));
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

    /**
     * The callback is taken and cleared first, so a second call finds nothing and returns early
     * once the state holds no custom view. keepMask 15 keeps the first four fields and clears only
     * the custom view. A failing onCustomViewHidden is logged, not rethrown.
     */
    public final void hideFullScreenCustomView(boolean notifyCallback) {
      WebChromeClient.CustomViewCallback callback = this.fullScreenCallback;
      this.fullScreenCallback = null;
      MutableStateFlow state = this.mutableScreenState;
      if (((WebScreenState) state.getValue()).customView == null && callback == null) {
         return;
      }

      updateState(0.0F, false, null, false, null, 15);

      // onHideFullScreenCustomView passes false because the chrome client is already hiding the
      // view.
      if (!notifyCallback || callback == null) {
         return;
      }

      try {
         callback.onCustomViewHidden();
      } catch (Throwable e) {
         Log.w("webTrace", "hideFullScreenCustomView callback failed: " + e.getMessage(), e);
      }
   }

    /**
     * A null view logs just the stage and extra. Otherwise it logs the URL, original URL,
     * back-forward current item, progress and attachment, then posts a ViewTask to the view with
     * the same stage.
     */
    public static void logWebViewSnapshot(String stage, WebView view, String extra) {
      if (view == null) {
         Log.i("webTrace", stage + " view=null " + extra);
         return;
      }
      String history = null;
      // Any exception while reading the back-forward list leaves history as null instead of
      // stopping the log.
      try {
         WebHistoryItem current = view.copyBackForwardList().getCurrentItem();
         if (current != null) {
            history = current.getUrl();
         }
      } catch (Exception ignored) {
      }

      long ts = System.currentTimeMillis();
      String url = view.getUrl();
      String original = view.getOriginalUrl();
      int progress = view.getProgress();
      boolean attached = view.isAttachedToWindow();
      Log.i("webTrace", stage + " ts=" + ts + " " + "url=" + url + " " + "original=" + original + " " + "history=" + history + " " + "progress=" + progress + " " + "attached=" + attached + " " + "extra=" + extra);
      view.post(new ViewTask(5, view, stage));
   }

   // 构建页面入口信息埋点字段
   public static final JSONObject buildEntryProperties(WebScreenModel model) {
      try {
         EntryInfo info = model.entryInfo;
         JSONObject props = new JSONObject();
         props.put("entry_source", info.entrySource);
         props.put("entry_route", info.entryRoute);
         String value = info.entryRawRoute;
         String lastTopUrl = "";
         if (value == null) {
            value = "";
         }
         props.put("entry_raw_route", value);
         value = info.entryRouteReason;
         if (value == null) {
            value = "";
         }
         props.put("entry_route_reason", value);
         props.put("entry_flags", info.entryFlags);
         props.put("process_age_ms", info.processAgeMs);
         props.put("initial_url", info.initialUrl);
         value = info.lastTopUrl;
         if (value != null) {
            lastTopUrl = value;
         }
         props.put("last_top_url", lastTopUrl);
         props.put("is_high_risk_startup", info.isHighRiskStartup);
         props.put("has_recent_renderer_gone", info.hasRecentRendererGone);
         Long lastAge = info.recentRendererGoneAgeMs;
         long rendererGoneAgeMs;
         if (lastAge != null) {
            rendererGoneAgeMs = lastAge.longValue();
         } else {
            rendererGoneAgeMs = -1L;
         }
         props.put("recent_renderer_gone_age_ms", rendererGoneAgeMs);
         props.put("webview_version", info.webViewVersion);
         return props;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

    /**
     * Reports create_start, native_webview_created, load_url_before and load_url_after lifecycle
     * stages around creating and loading the view. It installs the shared error and chrome clients
     * and wires the JS bridge to the navigator, callback list and exit interceptor. It sets a new
     * traceId on pageTracker, which every later tracked event carries.
     */
    public final AppWebView createWebView(String loadUrl) {
      try {
         String reason = this.webViewCreateCount == 0 ? "initial" : "rebuild";
         ++this.webViewCreateCount;
         WebViewFactory factory = this.webViewFactory;
         ExitInterceptor exitInterceptor = factory.exitInterceptor;
         NoArgReference traceProperties = factory.traceProperties;
         JSONObject createStart = (JSONObject) traceProperties.invoke();
         createStart.put("stage", "create_start");
         createStart.put("load_url", loadUrl);
         createStart.put("reason", reason);
         EventReporter.report("webview_instance_lifecycle", createStart);
         AppWebView newWebView = new AppWebView(factory.context);
         int webViewHash = System.identityHashCode(newWebView);
         JSONObject nativeCreated = (JSONObject) traceProperties.invoke();
         nativeCreated.put("stage", "native_webview_created");
         nativeCreated.put("load_url", loadUrl);
         nativeCreated.put("reason", reason);
         nativeCreated.put("webview_hash", webViewHash);
         EventReporter.report("webview_instance_lifecycle", nativeCreated);
         newWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         newWebView.setWebViewClient(factory.webViewClientProvider.model.errorClient);
         newWebView.getJsBridgeManager().navigator = factory.navigator;
         newWebView.getJsBridgeManager().callbacks = factory.pendingCallbacks;
         newWebView.getJsBridgeManager().interceptHandler = new ThreeArgReference(3, exitInterceptor, ExitInterceptor.class, "setIntercept",
                 "setIntercept(ZLjava/lang/String;Ljava/lang/Long;)Ljava/util/Map;", 0, 0, 5);
         newWebView.getJsBridgeManager().clearHandler = new NoArgReference(0, exitInterceptor, ExitInterceptor.class, "clear", "clear()Ljava/util/Map;", 0, 0, 11);
         newWebView.getJsBridgeManager().confirmExitHandler = new OneArgReference(1, exitInterceptor, ExitInterceptor.class, "confirmExitApp",
                 "confirmExitApp(Ljava/lang/String;)Z", 0, 0, 9);
         // Kept in a local and stored in the jsBridgeManager field only after loading starts,
         // together with currentUrl.
         JsBridgeManager createdBridgeManager = newWebView.getJsBridgeManager();
         newWebView.setWebChromeClient(factory.chromeClientProvider.model.chromeClient);
         String normalizedUrl = UrlNormalizer.normalize(loadUrl);
         PageTracker tracker = factory.pageTracker;
         // 为加载地址附加新的 traceId 参数（替换已有的 traceId，保留 fragment）
         String traceId = tracker.traceId = UUID.randomUUID().toString().replace("-", "");
         int hashIndex = normalizedUrl.indexOf('#');
         String withoutFragment = hashIndex >= 0 ? normalizedUrl.substring(0, hashIndex) : normalizedUrl;
         String fragment = hashIndex >= 0 ? normalizedUrl.substring(hashIndex) : "";
         int queryIndex = withoutFragment.indexOf('?');
         String baseUrl = queryIndex >= 0 ? withoutFragment.substring(0, queryIndex) : withoutFragment;
         String query = queryIndex >= 0 ? withoutFragment.substring(queryIndex + 1) : "";
         ArrayList<String> keptParams = new ArrayList<>();
         // A limit of -1 keeps trailing empty pieces, and the length check then drops every empty
         // piece, such as those from "&&" or an empty query.
         for (String param : query.split("&", -1)) {
            if (param.length() > 0 && !param.startsWith("traceId=")) {
               keptParams.add(param);
            }
         }
         ArrayList<String> trackParams = new ArrayList<>(keptParams);
         trackParams.add("traceId=" + traceId);
         String trackUrl = baseUrl + "?" + String.join("&", trackParams) + fragment;
         JSONObject pageStarted = tracker.baseProperties();
         pageStarted.put("url", trackUrl);
         pageStarted.put("trace_id", tracker.traceId);
         PageTracker.track("webview_page_started", pageStarted);
         // Any earlier pending job is cancelled before a new one is launched for this trackUrl;
         // onWebPageFinished cancels it again.
         tracker.cancelPendingJob();
         tracker.pendingJob = BuildersKt.launch(tracker.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingTask(tracker, trackUrl, null, 10));
         JSONObject beforeLoad = (JSONObject) traceProperties.invoke();
         beforeLoad.put("stage", "load_url_before");
         beforeLoad.put("load_url", loadUrl);
         beforeLoad.put("normalized_url", normalizedUrl);
         beforeLoad.put("track_url", trackUrl);
         beforeLoad.put("reason", reason);
         beforeLoad.put("webview_hash", webViewHash);
         EventReporter.report("webview_instance_lifecycle", beforeLoad);
         EntryInfo info = factory.entryInfo;
         Log.i("webTrace", "initialLoad initialUrl=" + loadUrl + " " + "normalizedUrl=" + normalizedUrl + " " + "trackUrl=" + trackUrl + " " + "entrySource=" + info.entrySource + " " + "entryRoute=" + info.entryRoute + " " + "entryRawRoute=" + info.entryRawRoute + " " + "entryRouteReason=" + info.entryRouteReason + " " + "entryFlags=" + info.entryFlags + " " + "processAgeMs=" + info.processAgeMs + " " + "lastTopUrl=" + info.lastTopUrl + " " + "highRisk=" + info.isHighRiskStartup + " " + "recentRendererGone=" + info.hasRecentRendererGone + " " + "recentRendererGoneAgeMs=" + info.recentRendererGoneAgeMs + " " + "webViewVersion=" + info.webViewVersion);
         // The tagged URL is loaded, not loadUrl, so currentUrl and later rebuilds carry the
         // traceId, which is replaced again on the next creation.
         newWebView.loadUrl(trackUrl);
         JSONObject afterLoad = (JSONObject) traceProperties.invoke();
         afterLoad.put("stage", "load_url_after");
         afterLoad.put("load_url", loadUrl);
         afterLoad.put("normalized_url", normalizedUrl);
         afterLoad.put("track_url", trackUrl);
         afterLoad.put("reason", reason);
         afterLoad.put("webview_hash", webViewHash);
         EventReporter.report("webview_instance_lifecycle", afterLoad);
         this.jsBridgeManager = createdBridgeManager;
         this.currentUrl = trackUrl;
         return newWebView;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Entry fields plus current_url; used as a reference by the collaborators, so each call reads
    * currentUrl at that moment.
    */
   public final JSONObject webTraceProperties() throws JSONException {
      JSONObject props = buildEntryProperties(this);
      props.put("current_url", this.currentUrl);
      return props;
   }

   /**
    * Shows loading with keepMask 17, which keeps progress and the custom view, and loads the URL
    * as-is into the current instance, without a traceId and without a rebuild.
    */
   public final void loadFallbackUrl(String url) {
      updateState(0.0F, true, PageStatus.LOADING, false, null, 17);
      this.currentUrl = url;
      this.webView.loadUrl(url);
   }

   /**
    * Same state as a fallback load, but with the domain-switching flag set to true.
    */
   public final void showDomainSwitchLoading() {
      updateState(0.0F, true, PageStatus.LOADING, true, null, 17);
   }

   public final void showUnknownLoadError() {
      updateState(0.0F, false, PageStatus.LOAD_ERROR, false, null, 17);
   }

   public final void showNetworkError() {
      updateState(0.0F, false, PageStatus.NETWORK_ERROR, false, null, 17);
   }

   public final void rebuildForDomainSwitch(String url) {
      rebuildWebView(url, "domain_switch");
   }

   public final void onSilentRebuildRequested(String url) {
      if (this.rebuildPending) {
         return;
      }
      this.rebuildPending = true;
      rebuildWebView(url.replaceFirst("(#|$)", (url.contains("?") ? "&" : "?") + "_wr=1$1"), "startup_blank_silent");
   }

   public final void onWhiteScreenErrorRequested(String url, String reason) throws JSONException {
      reportPageEvent("webview_white_screen", url, "reason", reason);
      showUnknownLoadError();
   }

   /**
    * keepMask 25 keeps progress, the domain flag and the custom view, and sets loading with status
    * LOADING.
    */
   public final void onWebPageStarted(WebView view, String url) {
      this.loadHandler.loadStarted = true;
      updateState(0.0F, true, PageStatus.LOADING, false, null, 25);
      trackLoadingDuration(true);
   }

   /**
    * Only a LOADING status becomes LOADED, so an error status set during the load stays visible;
    * the last top URL is saved for the next startup's entry info.
    */
   public final void onWebPageFinished(WebView view, String url) {
      this.loadHandler.loadFinished = true;
      this.pageTracker.cancelPendingJob();
      WebScreenState state = (WebScreenState) this.mutableScreenState.getValue();
      updateState(0.0F, false, state.status == PageStatus.LOADING ? PageStatus.LOADED : state.status, false, null, 17);
      trackLoadingDuration(false);
      EntryInfo.saveLastTopUrl(view.getContext(), url);
   }

   public final void onWebPageCommitVisible(WebView view, String url) {
      logWebViewSnapshot("commitVisible", view, url);
   }

   /**
    * Only reports the error; state changes for load errors come from the
    * domainSwitcher.handleLoadError callback.
    */
   public final void onMainFrameLoadError(String url, int code, String description) throws JSONException {
      JSONObject props = webTraceProperties();
      props.put("url", url);
      props.put("error_code", code);
      props.put("description", description);
      EventReporter.report("webview_main_frame_error", props);
   }

   public final void onMainFrameHttpError(String url, int statusCode) throws JSONException {
      reportPageEvent("webview_http_error", url, "status_code", statusCode);
      showUnknownLoadError();
   }

   public final void onWebSslError(String url, Integer primaryError) throws JSONException {
      reportPageEvent("webview_ssl_error", url, "primary_error", primaryError);
      showUnknownLoadError();
   }

   private void reportPageEvent(String event, String url, String key, Object value) throws JSONException {
      JSONObject props = webTraceProperties();
      props.put("url", url);
      props.put(key, value);
      EventReporter.report(event, props);
   }

   /**
    * The renderer-gone mark is saved before reporting, so a later startup can see a recent
    * renderer loss. Only the current renderer triggers a rebuild, with currentUrl, whose old
    * traceId createWebView replaces.
    */
   public final void onWebRenderProcessGone(WebView view, Boolean didCrash, Integer priority, boolean isCurrent) throws JSONException {
      EntryInfo.saveRendererGone(view.getContext());
      JSONObject props = webTraceProperties();
      props.put("did_crash", didCrash);
      props.put("renderer_priority", priority);
      props.put("is_current", isCurrent);
      EventReporter.report("webview_render_process_gone", props);
      if (isCurrent) {
         rebuildWebView(this.currentUrl, "render_process_gone");
      }
   }

   /**
    * Progress 0 to 100 maps to 0.0 to 1.0; keepMask 30 keeps every field except progress.
    */
   public final void onWebProgressChanged(int progress) {
      updateState(progress / 100.0F, false, null, false, null, 30);
   }

   /**
    * Stored so that hideFullScreenCustomView can notify the chrome callback later; keepMask 15
    * replaces only the custom view.
    */
   public final void onShowFullScreenCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      this.fullScreenCallback = callback;
      updateState(0.0F, false, null, false, view, 15);
   }

   public final void onHideFullScreenCustomView() {
      hideFullScreenCustomView(false);
   }

   /** Bit i of keepMask keeps field i of the current state (see WebScreenState.copy). */
   private void updateState(float progress, boolean loading, PageStatus status, boolean switchingDomain, View customView, int keepMask) {
      // Rebuilds the state from whatever value is current and retries when another writer changed
      // it in between, so concurrent updates to other fields are kept.
      Object current;
      do {
         current = this.mutableScreenState.getValue();
      } while (!this.mutableScreenState.compareAndSet(current, WebScreenState.copy((WebScreenState) current, progress, loading, status, switchingDomain, customView, keepMask)));
   }

   // 不声明受检异常（JSONException）而原样重新抛出
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked exception pass through a method that declares none; the
      // declared return type only lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }
}
