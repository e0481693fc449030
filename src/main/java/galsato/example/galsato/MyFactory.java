package galsato.example.galsato;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Supplies the widget list. Only enabled rows are shown.
 */
public class MyFactory implements RemoteViewsService.RemoteViewsFactory {
    Context context;
    ArrayList<String> data;
    int widgetID;
    String Name, data2;
    ArrayList<itemSQL> itemSQLs = new ArrayList<>();
    ArrayList<itemSQL> itemSQLs_temp = new ArrayList<>();
    SimpleDateFormat sdf;
    DBHelper dbHelper;
    SQLiteDatabase database;
    ArrayList<itemSQL> objects;
    String name_loading_view = "";
    String data_loading_view = "";
    App app;

    // клас lvMain service ответственный за заполнение lvMain коллекции

    MyFactory(Context context, Intent intent) {
        Log.d("mLog", "Factory started");
        this.context = context;
        // Used only for the timestamp in onDataSetChanged.
        sdf = new SimpleDateFormat("HH:mm:ss");
        app = new App();

        app.setContext(this.context);
        dbHelper = new DBHelper(app.getContext());
        database = dbHelper.getWritableDatabase();

        itemSQLs.clear();
        itemSQLs_temp.clear();
        itemSQLs_temp = dbHelper.Read_tapes_from_SQL(database);
        database.close();

        for (int i = 0; i < itemSQLs_temp.size(); i++) {
            if (itemSQLs_temp.get(i).box) {
                itemSQLs.add(itemSQLs_temp.get(i));
            }
        }

        objects = itemSQLs;
        // получаем ID виджета
        widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }


    // вызываем lvMain при создании
    public void onCreate() {
        // генерируем заголовок списка

       data = new ArrayList<String>();

    }

    public void onDestroy() {
    }

    // количество элементов
    public int getCount() {
        app = new App();
        dbHelper = new DBHelper(app.getContext());
        database = dbHelper.getWritableDatabase();

        itemSQLs.clear();
        itemSQLs_temp.clear();
        // Every count re-reads the database, so the widget reflects the current enabled rows.
        itemSQLs_temp = dbHelper.Read_tapes_from_SQL(database);
        database.close();

        for (int i = 0; i < itemSQLs_temp.size(); i++) {
            if (itemSQLs_temp.get(i).box) {
                itemSQLs.add(itemSQLs_temp.get(i));
            }
        }

        objects = itemSQLs;

        return objects.size();
    }

    // наполнение
    public RemoteViews getViewAt(int position) {
        // The list is rebuilt on each call. A position can fall outside it if rows were disabled
        // since getCount, which is why the lookup below may fail.
        app = new App();
        dbHelper = new DBHelper(app.getContext());
        database = dbHelper.getWritableDatabase();

        itemSQLs.clear();
        itemSQLs_temp.clear();
        itemSQLs_temp = dbHelper.Read_tapes_from_SQL(database);
        database.close();

        for (int i = 0; i < itemSQLs_temp.size(); i++) {
            if (itemSQLs_temp.get(i).box) {
                itemSQLs.add(itemSQLs_temp.get(i));
            }
        }


        try {
            Name = itemSQLs.get(position).name;
        }
        catch (Exception e)
         {
         // Returning null makes the host show the loading view for that row.
         return null;
         }
        // An empty XPath shows "Err." followed by the stored html. The text "Resource unavailable"
        // is shortened to "Res.un.". Otherwise the stored response is shown.
        if (itemSQLs.get(position).XPath.equals("")) {data2 = "Err. " + itemSQLs.get(position).html;}
        else  if (itemSQLs.get(position).Response.equals("Resource unavailable")) {data2 = "Res.un.";}
        else {data2 = itemSQLs.get(position).Response;}
        // RemoteViews - используется в качестве контейнера для размещения объектов
        // на удаленной ОС. Доступ осуществляется посредством механизма содания отложенных, runtime интентов,
        // которые прописываются с помощью методов set...
        RemoteViews lvItem = new RemoteViews(context.getPackageName(), R.layout.item_widget);
        // лист заполняется данными
            lvItem.setTextViewText(R.id.tvItemName, Name);
            lvItem.setTextViewText(R.id.tvItemXPath, data2);
            return lvItem;
    }

    public RemoteViews getLoadingView() {
        // вью которая должно быть показана пока лист вью не заполнится
        RemoteViews ret_value = new RemoteViews(context.getPackageName(),R.layout.item_widget);
        ret_value.setTextViewText(R.id.tvItemName,name_loading_view);
        ret_value.setTextViewText(R.id.tvItemXPath,data_loading_view);
        return ret_value;
    }

    public int getViewTypeCount() {
        // кол-во типов вью, которые имеются
        return 1;
    }

    public long getItemId(int position) {
        // id по позиции
        return position;
    }

    // возвращаемые factory Ids, если true, то для одинаковых id вохвращается одна и та же фаб вью
    public boolean hasStableIds() {
        // The ids returned are positions. Removing a row therefore shifts the ids of all the rows
        // after it, so they are not stable.
        return false;
    }

    /**
     * data is created in onCreate, which must run before this method or clear will throw.
     */
    public void onDataSetChanged() {
        // перезаполнение данных источника
        // воссоздается коллекция
        data.clear();
        // единственный объект содержит текущее время
        data.add(sdf.format(new Date(System.currentTimeMillis())));
    }
}
