/*
 * Adapts the deltaDNA analytics SDK to the game's AndroidDDNAManager interface. The constructor
 * configures and initialises the SDK, and onActivityCreate and onActivityDestroy start and stop it
 * with the activity. Shared code creates events, products, transactions and engagements through
 * the factory methods, which return nested wrappers holding SDK objects. recordEvent,
 * newTransaction and requestEngagement later unwrap them, so only objects made by this class can
 * be passed back. Engagement results are posted to the libGDX application thread before they reach
 * the caller's listener.
 */
package com.brivolix.galaxyAttack;

import android.app.Application;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.helpers.Settings;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.brivolix.managers.DDNAManager;

import org.json.JSONObject;

public class RealDDNAManager implements AndroidDDNAManager {
    public RealDDNAManager(Application application, boolean isTest) {
        // isTest selects the environment key here and SDK debug mode below.
        String servreKey = isTest ? "YOUR_DEV_ENVIRONMENT_KEY" : "YOUR_LIVE_ENVIRONMENT_KEY";

        // Arguments are the context, environment key, the collect endpoint that receives recorded
        // events, and the engage endpoint that answers engagement requests.
        DDNA.Configuration config = new DDNA.Configuration(
                application,
                servreKey,
                "https://collect91726933glxyt.deltadna.net/collect/api",
                "https://engage91726933glxyt.deltadna.net");
        config.clientVersion("1.5.9");
        config.withSettings((Settings settings) -> settings.setDebugMode(isTest));

        DDNA.initialise(config);
        DDNA.instance().getUserId();
    }

    /**
     * Depends on the constructor having already called DDNA.initialise.
     */
    @Override
    public void onActivityCreate() {
        DDNA.instance().startSdk();
    }

    @Override
    public void onActivityDestroy() {
        DDNA.instance().stopSdk();
    }

    @Override
    public String getUserId() {
        return DDNA.instance().getUserId();
    }

    /**
     * Events and transactions are unwrapped to their SDK objects; any other Event implementation
     * is only logged and dropped.
     */
    @Override
    public void recordEvent(DDNAManager.Event event) {
        if(event instanceof RealDDNAManager.DDNAEvent){
            RealDDNAManager.DDNAEvent e = (RealDDNAManager.DDNAEvent) event;
            DDNA.instance().recordEvent(e.event);
        }
        else if(event instanceof RealDDNAManager.DDNATransaction){
            RealDDNAManager.DDNATransaction t = (RealDDNAManager.DDNATransaction) event;
            DDNA.instance().recordEvent(t.transaction);
        }
        else {
            Log.w("RealDDNAManager", "unknown event type " + event.getClass().getName());
        }
    }

    @Override
    public DDNAManager.Event newEvent(String eventName) {
        return new DDNAEvent(eventName);
    }

    @Override
    public DDNAManager.Product newProduct() {
        return new DDNAProduct();
    }

    /**
     * Both products must come from newProduct, otherwise IllegalArgumentException is thrown,
     * because the transaction is built from their inner SDK Product objects.
     */
    @Override
    public DDNAManager.Transaction newTransaction(String transactionName, String transactionId, DDNAManager.Product currency, DDNAManager.Product product) {
        if(!(currency instanceof DDNAProduct) || !(product instanceof DDNAProduct)){
            throw new IllegalArgumentException();
        }

        return new DDNATransaction(transactionName, transactionId, (DDNAProduct) currency, (DDNAProduct) product);
    }

    @Override
    public DDNAManager.Engagement newEngagement(String decisionPoint) {
        return new DDNAEngagement(decisionPoint);
    }

    /**
     * The cast throws ClassCastException for engagements not created by newEngagement. The game
     * listener is wrapped so the SDK callback is forwarded to the game thread.
     */
    @Override
    public void requestEngagement(DDNAManager.Engagement engagement, DDNAManager.EngagementListener engagementListener) {
        DDNAEngagement engage = (DDNAEngagement) engagement;

        DDNA.instance().requestEngagement(engage.engagement, new EngagementListener(engagementListener));
    }

    /**
     * Holds the SDK event that recordEvent sends; parameters go straight into it.
     */
    static class DDNAEvent implements DDNAManager.Event{
        private final com.deltadna.android.sdk.Event event;

        DDNAEvent(String name){
            event = new com.deltadna.android.sdk.Event<>(name);
        }

        @Override
        public void putParam(String key, Object value) {
            event.putParam(key, value);
        }
    }

    /**
     * Collects items, virtual currencies and a real currency into an SDK Product, which
     * DDNATransaction reads through the product field.
     */
    public static class DDNAProduct implements DDNAManager.Product{
        private final com.deltadna.android.sdk.Product product = new com.deltadna.android.sdk.Product<>();

        @Override
        public void addItem(String itemName, String itemType, int quantity) {
            product.addItem(itemName, itemType, quantity);
        }

        @Override
        public void addVirtualCurrency(String currencyName, String currencyType, int quantity) {
            product.addVirtualCurrency(currencyName, currencyType, quantity);
        }

        @Override
        public void setRealCurrency(String currencyName, int quantity) {
            product.setRealCurrency(currencyName, quantity);
        }
    }

    public static class DDNATransaction implements DDNAManager.Transaction {
        private final com.deltadna.android.sdk.Transaction transaction;

        /**
         * Passes the inner SDK products of both wrappers to the SDK transaction.
         */
        DDNATransaction(String transactionName, String transactionId, DDNAProduct currency, DDNAProduct product){
            transaction = new com.deltadna.android.sdk.Transaction<>(transactionName, transactionId, currency.product, product.product);
        }

        @Override
        public void setId(String id) {
            transaction.setId(id);
        }

        @Override
        public void setProductId(String productId) {
            transaction.setProductId(productId);
        }

        @Override
        public void setServer(String server) {
            transaction.setServer(server);
        }

        @Override
        public void setTransactionReceipt(String transactionReceipt) {
            transaction.setReceipt(transactionReceipt);
        }

        @Override
        public void setTransactionReceiptSignature(String transactionSignature) {
            // sent as a plain parameter
            transaction.putParam("transactionReceiptSignature", transactionSignature);
        }

        @Override
        public void putParam(String key, Object value) {
            transaction.putParam(key, value);
        }
    }

    public static class DDNAEngagement implements DDNAManager.Engagement{
        com.deltadna.android.sdk.Engagement engagement;

        public DDNAEngagement(String decisionPoint){
            engagement = new com.deltadna.android.sdk.Engagement<>(decisionPoint);
        }

        @Override
        public void putParam(String key, Object value) {
            engagement.putParam(key, value);
        }
    }

    /**
     * Bridges SDK callbacks to the game's listener by posting each one to the libGDX application
     * thread, so game code never runs on the thread the SDK calls back on.
     */
    static class EngagementListener implements EngageListener<com.deltadna.android.sdk.Engagement> {
        private final com.brivolix.managers.DDNAManager.EngagementListener listener;

        EngagementListener(com.brivolix.managers.DDNAManager.EngagementListener listener){
            this.listener = listener;
        }

        @Override
        public void onCompleted(final com.deltadna.android.sdk.Engagement engage) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    boolean completed = engage.isSuccessful();
                    JSONObject jsonObject = engage.getJson();
                    String json = null;
                    if(jsonObject != null){
                        json = jsonObject.toString();
                    }

                    listener.onCompleted(completed, json);
                }
            });
        }

        @Override
        public void onError(final Throwable throwable) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.onError(throwable);
                }
            });
        }
    }

    /**
     * Read-only view of a JSONObject using org.json opt getters. When a key is missing or
     * mistyped, they return the given default, or org.json's own default for booleans and strings.
     */
    @Deprecated
    static class JsonWrapper implements com.brivolix.managers.DDNAManager.SimpleJsonWrapper {
        private final JSONObject object;

        JsonWrapper(JSONObject object){
            this.object = object;
        }

        @Override
        public long getLong(String key, long defaultValue){
            return object.optLong(key, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue){
            return object.optInt(key, defaultValue);
        }

        @Override
        public boolean getBoolean(String key){
            return object.optBoolean(key);
        }

        @Override
        public String getString(String key){
            return object.optString(key);
        }

        @Override
        public boolean has(String key){
            return object.has(key);
        }

        /**
         * Yields null, via create, when the key is missing or does not hold an object.
         */
        @Override
        public DDNAManager.SimpleJsonWrapper getObject(String key){
            return JsonWrapper.create(object.optJSONObject(key));
        }

        static JsonWrapper create(JSONObject jsonObject){
            if(jsonObject == null){
                return null;
            }
            else {
                return new JsonWrapper(jsonObject);
            }
        }
    }
}
