/*
 * Binds itemSQL records to rows showing name, Response text and a switch for the box flag.
 * notifyDataSetChanged reloads the list from the database before telling the view, and
 * Updatinglist asks DBHelper to write responses. Tapping a switch flips the row's box in memory
 * and writes it, with the record's other fields read fresh from the database, through
 * Checkbox_Update_tape_to_SQL. Every database access builds a DBHelper from App.getContext().
 */
package galsato.example.galsato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<itemSQL> objects;

    DBHelper dbHelper;

    BoxAdapter(Context context, ArrayList<itemSQL> u) {
        ctx = context;
        objects = u;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces objects with a fresh read before super.notifyDataSetChanged(), so redrawn rows show
     * database contents rather than the list given to the constructor.
     */
    public void notifyDataSetChanged() {
        dbHelper = new DBHelper(App.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        objects = dbHelper.Read_tapes_from_SQL(db);
        db.close();
        super.notifyDataSetChanged();
    }


    public void Updatinglist(){
        dbHelper = new DBHelper(App.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.Write_responses(db);
    }


    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    /**
     * Narrows a long only when it fits; 42L returns 42, while 2147483648L, one past
     * Integer.MAX_VALUE, throws IllegalArgumentException.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so it is not the database id.
        return position;
    }




    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View view = convertView;

        if (view == null) {
            view = lInflater.inflate(R.layout.item, parent, false);
        }

        view.setLongClickable(true); // click on listitem

        itemSQL i = getTape(position);

        Switch checkBoxButton = view.findViewById(R.id.switch2);

        ((TextView) view.findViewById(R.id.tvDescr)).setText(i.name);
        ((TextView) view.findViewById(R.id.tvPrice)).setText(i.Response);
        // setChecked does not fire the OnClickListener, so rebinding a recycled row writes nothing
        // to the database.
        checkBoxButton.setChecked(i.box);


        checkBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbHelper = new DBHelper(App.getContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ArrayList<itemSQL> tape_list_for_id = dbHelper.Read_tapes_from_SQL(db);

                // The tag is the row position, looked up in a fresh database read; this relies on
                // Read_tapes_from_SQL returning rows in the same order as objects.
                int ID_from_item = tape_list_for_id.get((Integer)view.getTag()).id; // ID this item in SQL
                Log.d("mLog", "ID_Tag "+ String.valueOf(view.getTag()));
                Log.d("mLog", "ID_from_item "+ ID_from_item);


                // The switch has already toggled itself, so flipping the old in-memory box value
                // brings the model in line with it.
                if (getTape((Integer)view.getTag()).box){
                    getTape((Integer)view.getTag()).box = false;
                    dbHelper.Checkbox_Update_tape_to_SQL(db, ID_from_item, false,
                            tape_list_for_id.get((Integer)view.getTag()).name,
                            String.valueOf(tape_list_for_id.get((Integer)view.getTag()).interval),
                            tape_list_for_id.get((Integer)view.getTag()).html,
                            tape_list_for_id.get((Integer)view.getTag()).XPath);

                }else{
                    getTape((Integer)view.getTag()).box = true;
                    dbHelper.Checkbox_Update_tape_to_SQL(db, ID_from_item, true,
                            tape_list_for_id.get((Integer)view.getTag()).name,
                            String.valueOf(tape_list_for_id.get((Integer)view.getTag()).interval),
                            tape_list_for_id.get((Integer)view.getTag()).html,
                            tape_list_for_id.get((Integer)view.getTag()).XPath);

                }
            }
        });

        // The tag is reset on every bind, so a recycled view's listener reads the position it
        // currently shows.
        checkBoxButton.setTag(position);

        Log.d("mLog", Boolean.toString(i.box) + Long.toString(position));

        return view;
    }


    itemSQL getTape(int position) {
        return ((itemSQL) getItem(position));
    }
}
