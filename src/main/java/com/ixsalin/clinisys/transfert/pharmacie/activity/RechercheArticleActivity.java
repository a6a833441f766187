/*
 * Article search screen: onCreate loads the active user's clinic, fetches the whole article
 * catalogue once, sorts it by designation and shows it through ArticleAdapter. The search box
 * opens on start, and each change of its text is lower-cased and applied to the adapter's filter.
 * Opening the search animates the toolbar colour, and closing it restores that colour. The
 * recuperations list from the launching intent is kept in a public field that this class does not
 * read again. The screen owns its request queue: pending list requests are cancelled on back, and
 * the queue is stopped in onDestroy.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.transfert.pharmacie.R;
import com.ixsalin.clinisys.transfert.pharmacie.adapter.ArticleAdapter;
import com.ixsalin.clinisys.transfert.pharmacie.dao.CliniqueDAO;
import com.ixsalin.clinisys.transfert.pharmacie.dao.UserDAO;
import com.ixsalin.clinisys.transfert.pharmacie.helper.Alerte;
import com.ixsalin.clinisys.transfert.pharmacie.helper.KeyboardUtil;
import com.ixsalin.clinisys.transfert.pharmacie.helper.VolleyFunction;
import com.ixsalin.clinisys.transfert.pharmacie.model.Article;
import com.ixsalin.clinisys.transfert.pharmacie.model.Clinique;
import com.ixsalin.clinisys.transfert.pharmacie.model.Recuperation;
import com.ixsalin.clinisys.transfert.pharmacie.model.User;
import com.ixsalin.clinisys.transfert.pharmacie.webservice.REST;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RechercheArticleActivity extends AppCompatActivity {

    Toolbar toolbar;
    SearchBox search;
    RecyclerView rvArticle;
    ArticleAdapter articleAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    CliniqueDAO cliniqueDAO;
    UserDAO userDAO;

    final Gson gson = new Gson();
    StringRequest strReq;
    /**
     * Catalogue shown by the adapter; the response appends to it without clearing, and the fetch
     * is started only from onCreate.
     */
    ArrayList<Article> articles = new ArrayList<>();
    Clinique clinique = new Clinique();
    /**
     * Filled from the recuperations extra in onCreate; null if the extra is absent.
     */
    public ArrayList<Recuperation> recuperations;

    public User user = new User();
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_recherche_article);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        search = (SearchBox) findViewById(R.id.searchbox);
        rvArticle = (RecyclerView)findViewById(R.id.rvArticle);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        cliniqueDAO = new CliniqueDAO(getBaseContext());
        userDAO = new UserDAO(getBaseContext());
        user = userDAO.getUserActive();

        // The clinic's base URL, found by the active user's clinic code, prefixes the catalogue
        // request.
        clinique = cliniqueDAO.getCliniqueByCodeCli(user.getCodeCli());

        recuperations = (ArrayList<Recuperation>) getIntent().getSerializableExtra("recuperations");


        // The catalogue fetch runs once here; pull to refresh does not call it again.
        getListArticleByCodeDepot();

        // Every menu item click is reported as handled; only action_search reopens the search box.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    openSearch();
                }
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the search box as soon as the screen appears, then hides the soft keyboard.
        openSearch();
        toolbar.performClick();
        search.performClick();
        KeyboardUtil.hideSoftKeyboard(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh only stops the spinner; no new request is made.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    /**
     * Fetches every article from REST.ARTICLES with the user's token in the x-auth-token header.
     * The request has no query parameters, so the whole catalogue comes back and filtering is done
     * locally by the adapter.
     */
    public void getListArticleByCodeDepot(){
        swipeRefreshLayout.setRefreshing(true);

        String url = clinique.getUrlCli() + REST.ARTICLES;

        Log.d("LIST_TAG", url);

        strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LIST_TAG", response);

                try {

                    // The current search text is saved before the adapter is replaced and written
                    // back afterwards, so text typed while loading stays in the box.
                    String mText = search.getSearchText();

                    JSONArray jsonArray =new JSONArray(response);

                    for(int i = 0; i < jsonArray.length(); i++){

                        // Each array element is parsed on its own by Gson; a response that is not
                        // a JSON array throws JSONException and ends in the generic alert.
                        Article article = gson.fromJson(jsonArray.getJSONObject(i).toString(), Article.class);

                        articles.add(article);
                    }

                    // The sort uses String.compareTo, so it is case-sensitive: "Zinc" comes before
                    // "acide" because upper-case letters have lower code points.
                    Collections.sort(articles, ( o1,  o2) -> o1.getDesignation().compareTo(o2.getDesignation()));

                    articleAdapter = new ArticleAdapter(RechercheArticleActivity.this ,  RechercheArticleActivity.this, articles);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    rvArticle.setLayoutManager(linearLayoutManager);
                    rvArticle.setItemAnimator(new DefaultItemAnimator());
                    rvArticle.setAdapter(articleAdapter);

                    swipeRefreshLayout.setRefreshing(false);
                    search.setSearchString(mText);


                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    Alerte.getAlerte(RechercheArticleActivity.this, false, "Une erreur est survenue !");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LIST_TAG", "Error: " + error.getMessage());
                // The boolean result of the helper is ignored here, so no generic alert follows an
                // error it does not handle.
                VolleyFunction.onErrorMessage(RechercheArticleActivity.this, getBaseContext(), error, clinique, userDAO);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("x-auth-token", user.getToken());

                return params;
            }
        };

        strReq.setTag("list");
        // Adding request to request queue
        requestQueue.cancelAll("list");
        requestQueue.add(strReq);
    }

    public void openSearch(){
        // Reveals the search box from the action_search menu item and registers its listeners; it
        // is called on start and from the menu, and each call registers fresh listeners.
        search.revealFromMenuItem(R.id.action_search, this);
        search.setMenuListener(new SearchBox.MenuListener() {

            @Override
            public void onMenuClick() {

            }

        });

        search.setSearchListener(new SearchBox.SearchListener(){

            @Override
            public void onSearchOpened() {

                ArgbEvaluator ev = new ArgbEvaluator();
                ValueAnimator va = new ValueAnimator();
                // Fades the toolbar from the primary colour to white over 500 ms, setting the
                // background on each animation frame.
                va.setIntValues(getResources().getColor(R.color.colorPrimary), Color.parseColor("#FFFFFF") );
                va.setEvaluator(ev);
                va.setDuration(500);
                va.addUpdateListener(new  ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int colorTrans = (int) animation.getAnimatedValue();
                        toolbar.setBackgroundColor(colorTrans);
                    }
                });
                va.start();
            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchTermChanged(String term) {
                // Lower-cases each new term with the default locale before filtering, so "PARA" is
                // filtered as "para".
                rechercheString(term.toLowerCase(Locale.getDefault()));

            }

            @Override
            public void onSearch(String searchTerm) {

            }

            @Override
            public void onSearchClosed() {
                // Restores the primary colour at once, undoing the fade started in onSearchOpened.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                closeSearch();
            }

            @Override
            public void onResultClick(SearchResult result) {

            }
        });
    }

    protected void closeSearch(){
        // The toolbar title is cleared only when the search box is left empty.
        if (search.getSearchText().isEmpty()){
            toolbar.setTitle("");
        }
    }

    @Override
    public void onBackPressed() {
        try{
            // Cancels the pending list request so its callbacks are not delivered to a closing
            // screen; the method then finishes without calling super.
            requestQueue.cancelAll("list");
        }catch (Exception e){
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Passes s to the adapter's android.widget.Filter, whose completion listener does nothing.
     * Before the catalogue loads, articleAdapter is null, so the call throws and the catch drops
     * the term.
     */
    public void rechercheString(String s) {
        try {
            articleAdapter.getFilter().filter(s, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The screen's queue stops with it, so its dispatcher threads end.
        requestQueue.stop();
        super.onDestroy();
    }
}
