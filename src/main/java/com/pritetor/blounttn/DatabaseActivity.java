/*
 * Lists research databases read from a saved JSON file or a bundled copy, filters them as the user
 * types, and opens a tapped entry's link in a custom tab. onCreate builds the full list once; when
 * the intent has extras it keeps only entries whose subject equals the QUERY extra. The adapter
 * shows a separate filtered list. The text watcher rebuilds that list in place on each change,
 * matching the typed text case-insensitively against description, subject and name, and the click
 * listener indexes the same list.
 */
package com.pritetor.blounttn;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseActivity extends CTBaseActivity {

    Button btnSearch;
    EditText txtSearchTerms;
    ListView listView;

    JSONArray databaseArray;
    /**
     * databases is the full loaded list. filteredDatabases is the filtered list the adapter shows,
     * so it must be changed in place and never reassigned.
     */
    ArrayList<CTDatabase> databases = null;
    ArrayList<CTDatabase> filteredDatabases = null;
    DatabaseResultsAdapter databaseAdapter;

    protected String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        if (getIntent().getExtras() != null) {
            // With extras but no QUERY key, getString returns null, so the title is null.
            screenName = getIntent().getExtras().getString("QUERY");
        } else {
            screenName = "RESEARCH";
        }

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.listView);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);
        // The shared events layout has a limit-search button that this screen hides.
        findViewById(R.id.btnLimitSearch).setVisibility(View.GONE);

        databases = new ArrayList<>();
        filteredDatabases = new ArrayList<>();

        if (getIntent().getExtras() != null) {
            query = getIntent().getExtras().getString("QUERY");

            screenName = getIntent().getExtras().getString("QUERY");

        }

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(DatabaseActivity.this);
                    return true;
                }
                return false;
            }
        });

        txtSearchTerms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The list the adapter holds is cleared and refilled, not replaced. Empty text
                // restores every loaded entry.
                filteredDatabases.clear();

                if (charSequence.length() == 0) {
                    filteredDatabases.addAll(databases);
                    databaseAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < databases.size(); i++) {
                        CTDatabase database = databases.get(i);

                        // Both sides are lowercased, so typing "HIST" matches a subject of
                        // "History". An entry is added once even if several fields match, because
                        // the three tests are joined with ||.
                        if (database.databaseDescription.toLowerCase().contains(charSequence.toString().toLowerCase())
                                || database.databaseSubject.toLowerCase().contains(charSequence.toString().toLowerCase())
                                || database.databaseName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredDatabases.add(database);
                            Log.e("stext", charSequence.toString().toLowerCase());
                            Log.e("subject", database.databaseSubject.toLowerCase());

                        }

                        databaseAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int which, long arg3) {

                // which indexes filteredDatabases, the list behind the adapter, so a click maps to
                // the filtered row.
                CTDatabase database = filteredDatabases.get(which);

                // Entries with an empty link ignore taps.
                if (database.databaseLink.length() > 0) {
                    customTabsIntent.launchUrl(DatabaseActivity.this, Uri.parse(database.databaseLink));
                }

            }

        });

        listView.requestFocus();

        try {

            // getDatabases returns an empty array rather than null when both sources fail, and the
            // loop then runs zero times.
            databaseArray = getDatabases();

            Bundle b = getIntent().getExtras();

            if (databaseArray != null) {

                for (int i = 0; i < databaseArray.length(); i++) {
                    // getString throws JSONException when an entry lacks one of the four keys. The
                    // catch below then ends the loop, and entries added before that point are
                    // kept.
                    JSONObject entry = databaseArray.getJSONObject(i);

                    CTDatabase database = new CTDatabase();
                    database.databaseName = entry.getString("title");
                    database.databaseSubject = entry.getString("subjects");
                    database.databaseDescription = entry.getString("description");
                    database.databaseLink = entry.getString("link");

                    // Without extras every entry is kept. With extras the subject must equal query
                    // exactly, case included, and a null query matches nothing.
                    if (b == null) {
                        databases.add(database);
                    } else if (database.databaseSubject.equals(query)) {
                        databases.add(database);
                    }
                }

            }

        } catch (JSONException jsonException) {
            Log.e("JSONExcpetion", jsonException.toString());
        }

        // The adapter gets filteredDatabases, a separate list from databases, so filtering never
        // removes entries from the full list.
        filteredDatabases.addAll(databases);
        databaseAdapter = new DatabaseResultsAdapter(this, R.layout.cell_database, filteredDatabases);
        listView.setAdapter(databaseAdapter);
    }

    // The Search button hides the keyboard as the Done key does; the list is already filtered.
    public void onSearch(View view) {
        hideKeyboard(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, "Database Search", "Database Search");

    }

    protected JSONArray getDatabases() {
        JSONArray blank = new JSONArray();

        try {
            // The saved copy is read from the app's private files. Any exception, including a
            // missing file, falls through to the bundled raw resource.
            InputStream inputStream = openFileInput("databases.json");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without their line breaks, which JSON parsing does not need
                // between tokens.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                return new JSONArray(stringBuilder.toString());
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
            // Fall back to the bundled copy
            try {
                InputStream stream = getResources().openRawResource(R.raw.databases);
                // The buffer is sized by available() and filled with a single read call. The bytes
                // are then decoded with the platform default charset.
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                stream.close();
                return new JSONArray(new String(buffer));
            } catch (Exception e2) {
                return blank;
            }
        }

        return blank;
    }
}
