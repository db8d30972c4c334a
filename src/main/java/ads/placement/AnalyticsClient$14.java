package ads.placement;

/**
 * The client's set-user-id task, run on its worker thread so events logged after it carry the id.
 */
final class AnalyticsClient$14 implements Runnable {
    private final AnalyticsClient client;
    private final String userId;

    AnalyticsClient$14(AnalyticsClient outer, AnalyticsClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    public void run() {
        client.userId = userId;
    }
}
