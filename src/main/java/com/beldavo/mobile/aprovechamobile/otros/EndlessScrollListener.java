/*
 * Requests the next page of deals when the list scrolls near its end. onScroll first treats growth
 * of the item count as the end of the pending load, then starts a Servicio task with page, city,
 * type and optional category parameters. It blocks further requests until the list grows again.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;
import android.widget.AbsListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EndlessScrollListener implements AbsListView.OnScrollListener{

    private int visibleThreshold = 8;
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starting true means the first onScroll with any items counts as page 1 loaded, so the first
     * request asks for page 2.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    
    Context contexto;
    
	String ciudad;
	String categoria;
	String tipo;
	
	Servicio task;
	
    public EndlessScrollListener(int visibleThreshold, Context contexto) {
        this.visibleThreshold = visibleThreshold;
        this.contexto = contexto;
    }
	
    public EndlessScrollListener(Context contexto, String ciudad, String categoria, String tipo) {
        this.contexto = contexto;
    	this.ciudad = ciudad;
    	this.categoria = categoria;
    	this.tipo = tipo;
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Once the list has grown, the previous page finished loading
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // Example with the default threshold of 8: 20 items, 5 visible and first visible 8 give 15
        // <= 16, so a request is sent.
        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            String id = "listarDeals";
            ArrayList<NameValuePair> parametros;
            parametros = new ArrayList<NameValuePair>();
    		parametros.add(new BasicNameValuePair("page", Integer.toString(currentPage+1)));
    		if(tipo.equals("1")){
    			parametros.add(new BasicNameValuePair("category_id", categoria));
    		}
    		parametros.add(new BasicNameValuePair("city_id", ciudad));
    		parametros.add(new BasicNameValuePair("type_id", tipo));
    		task = new Servicio (contexto, id, parametros);
    		task.execute("http://api.ofertas-app.example/deals/listOfDeals.json");
            // If a response adds no rows the count never grows, so no later page is requested.
            loading = true;
        }
	}

}
