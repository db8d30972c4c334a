package ads.placement;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The ads one source will give; an adapter completes it with the ads or with its error.
 */
public final class AdFuture<T extends AbsNativeAd> extends CompletableFuture<List<T>> {

    public void await(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        get(timeout, unit);
    }

    public List<T> getResult() throws InterruptedException, ExecutionException {
        return get();
    }
}
