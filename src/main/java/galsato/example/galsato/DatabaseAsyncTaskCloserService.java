package galsato.example.galsato;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound clients are not supported. onBind always throws.
 */
public class DatabaseAsyncTaskCloserService extends Service {
    public DatabaseAsyncTaskCloserService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
