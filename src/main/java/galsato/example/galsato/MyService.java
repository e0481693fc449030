package galsato.example.galsato;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget list a MyFactory built from the adapter intent set in setList.
 */
public class MyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Для получения данных используем другой класс
        // Этот класс будет представлять обертку для списка
        return new MyFactory(getApplicationContext(), intent);
    }
}
