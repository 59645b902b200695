/*
 * Shows an empty news list at once, then asks getNews.php for the news of the registered email.
 * The response comes back on the handler, which appends each item to contacts, the same list the
 * adapter shows, and only then asks the adapter to redraw. A response that isn't a JSON array of
 * objects with title and message is only logged.
 */
package com.icanappz.gcmimplementation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrario.PlayerActivity;
import com.dorrario.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Lists the news the backend has for the registered email.
 */
public class MainActivity extends Activity {
	/**
	 * The adapter wraps this same list, so adding to it and then calling notifyDataSetChanged is
	 * how items reach the screen.
	 */
	List<News> contacts = new ArrayList<News>();
	ListView list;
	SampleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		list = (ListView) findViewById(R.id.list);
		adapter = new SampleAdapter(this, contacts);
		list.setAdapter(adapter);

		RequestParams params = new RequestParams();
		params.put("email", PlayerActivity.getRegistrationEmail(this));
		Api_web.get("getNews.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					// getString throws on an element without title or message, ending the loop at
					// that item.
					JSONArray items = new JSONArray(data);
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						contacts.add(new News(item.getString("title"), item.getString("message")));
					}
					// Reached only when every item parsed; items added before a bad one stay in
					// contacts without a redraw.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("News", "Unreadable news: " + data, e);
				}
			}
		});
	}

	/** Shows each news item as its title over its message. */
	public class SampleAdapter extends ArrayAdapter<News> {
		public SampleAdapter(Context context, List<News> items) {
			// text1 is given so ArrayAdapter's own getView has a TextView to fill; getView below
			// then overwrites it.
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the two-line row and writes the item's toString
			// into text1, which the next lines replace with title and message.
			View view = super.getView(position, convertView, parent);
			News news = getItem(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(news.title);
			((TextView) view.findViewById(android.R.id.text2)).setText(news.message);
			return view;
		}
	}
}
