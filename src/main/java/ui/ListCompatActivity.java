package ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * List activity on AppCompatActivity: the list is the content view's android:id/list, and a tap
 * on a row goes to onListItemClick.
 */
public class ListCompatActivity extends AppCompatActivity {
    private ListView listView;

    public ListView getListView() {
        if (listView == null) {
            listView = findViewById(android.R.id.list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick(listView, view, position, id);
                }
            });
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    }
}
