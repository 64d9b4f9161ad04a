// Stand-in for the country picker library: only the members this app calls.
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * The country list; a tap returns that country to the caller as the "country" extra (RESULT_OK).
 */
public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Country> countries = CountryUtils.getCountries(this, null);
        // A single flat ListView of every country in list order, with no search box or letter
        // index bar as the library's own picker screen has.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<Country>(this, android.R.layout.simple_list_item_1, countries) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Country country = countries.get(position);
                ((android.widget.TextView) view).setText(country + " +" + country.getCode());
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
