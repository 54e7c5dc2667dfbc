/*
 * Builds the start screen in code: a ListView of gallery titles, where each tap starts the gallery
 * activity at the same index.
 */
package psg.wallpapers.fondos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The start, and the galleries' parent: lists the galleries by title and opens the one tapped. */
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel to TITLES: index i names the activity opened for title i, so both arrays must keep
     * the same order and length.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery172869.class, Gallery172870.class, Gallery172871.class };
    private static final int[] TITLES = {
            R.string.Gallery172869_activity_title, R.string.Gallery172870_activity_title,
            R.string.Gallery172871_activity_title };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            // Titles are resolved when the screen is created, from the current configuration's
            // resources.
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the array index, because the adapter holds the titles
                // in GALLERIES' order.
                ActivityNavigator.navigate(MainActivity.this,
                        new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }
}
