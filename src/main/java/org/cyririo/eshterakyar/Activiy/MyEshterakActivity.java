/*
 * Lists the officer's subscriptions, fetched page by page from a server. It lets the user
 * long-press and drag a row to a new place within a street, and offers a bottom sheet for
 * filtering. The activity, the nested adapter, the drag callback and the filter sheet share static
 * state: the row list, the adapter, the page counters, the set of ids already shown and the filter
 * strings. Get_EshterakList_From_Server reads the filters and CurrentPage, appends the rows it
 * gets and advances CurrentPage, and a scroll listener calls it again. A filter change clears the
 * list, the id set and the adapter and resets both counters before requesting page 1, and a
 * finished drag posts the row's new neighbours and undoes the move on failure.
 */
package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterEshterakState;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectEshterak;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.Model.EshterakState;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEshterakActivity extends BaseActivity {
	
	/**
	 * Static so the adapter, the drag callbacks and the request listeners, none of which hold the
	 * activity, can anchor messages and snackbars on it.
	 */
	public static LinearLayout MainLayout;
	private ImageView ImgBack;
	private TextView TxtShowFilter;
	/**
	 * Calls such as RecyclerView.setAdapter in this file go to this static field, while
	 * RecyclerView.Adapter and RecyclerView.ViewHolder in type positions still name the library
	 * class.
	 */
	public static RecyclerView RecyclerView;
	/**
	 * Null means the next page that arrives with rows builds a fresh adapter and drag helper, and
	 * every list reset sets it back to null.
	 */
	public static AdapterMyEshterakActivity AdapterEshterakList;
	public static ProgressBar PrgLoading;
	public static LinearLayout LayoutLoadMore;
	public static TextView TxtCount;
	public static FragmentManager FragmentManager; //Set in OnCreate
	private LinearLayoutManager layoutManager;
	/**
	 * Guards loadPagesSequentially so a second call while pages are still being replayed returns
	 * at once.
	 */
	private boolean isLoading = false;

	/**
	 * The folder button sets this just before starting the folder screen, and onStop reads it and
	 * clears it.
	 */
	public static boolean GoingToMoshtarakFolderActivity;

	//Dragging ESHTERAK and changing street Radif
	private static long DraggingEshterakId;
	/**
	 * Set true when a reorder request is sent and false when it succeeds, fails or throws.
	 */
	private static boolean InProgress;
	/**
	 * These hold the most recent drag. The response listeners read them later to move the row
	 * back, so they describe whichever drag ended last.
	 */
	private static int DragFromPosition=-1;
	private static int DragToPosition=-1;
	/**
	 * One shared indefinite snackbar for replaying pages and for saving a reorder. Each new one
	 * replaces the reference that the listeners dismiss.
	 */
	private static Snackbar snackbar;
	/**
	 * Kept static so that, when a reset builds a new adapter, the helper of the old one can be
	 * detached first.
	 */
	private static ItemTouchHelper touchHelper;
	/**
	 * Ids of the rows already appended. A row whose id is already here is skipped with a message
	 * instead of being added twice.
	 */
	private static Set<Long> addedMoshtarakIds = new HashSet<>();
	/**
	 * The adapter is given this same instance, so an append followed by a notify shows new rows,
	 * and a drag reorders it in place.
	 */
	public static ArrayList<EshterakListViewModel> EshterakList = new ArrayList<>();
	public static int CurrentPage = 1; // Page number for pagination
	/**
	 * This is the TotalRecord value of the last response. The scroll listeners use it with an
	 * assumed 30 rows per page.
	 */
	static int totalRecord = 0; //To keep total records in server that has this condition
	/**
	 * A call is dropped while CurrentPage equals this, the last page that added a row. Resets set
	 * it to -1, so page 1 is requested.
	 */
	private static int previousPage = -1;

    //Filter
    public static String FilteredGhabzTypeId = "";
	/**
	 * Each value is sent with every list request. The state filter holds True, False or empty. The
	 * street is kept as id plus name so the sheet can show the name again.
	 */
	public static String FilteredState = "";
	public static String FilteredStreetId = "";
	public static String FilteredStreetName = "";
	public static String FilteredEshterakId = "";
	public static String FilteredName = "";
	public static String FilteredFamily = "";
	public static String FilteredEhdakonandeh = "";
	public static String FilteredTell = "";
	public static String FilteredMobile = "";

	/**
	 * Binds the views to the static fields, resets the shared list state, requests page 1 and
	 * wires the scroll, filter and back handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_eshterak);

		MainLayout = findViewById(R.id.linear_layout_a_myEshterak_main);
		ImgBack = findViewById(R.id.img_back);
		TxtShowFilter = findViewById(R.id.txt_showFilter);
		RecyclerView = findViewById(R.id.recyclerView_a_myEshterak);
		PrgLoading = findViewById(R.id.prgBar_loading);
		LayoutLoadMore = findViewById(R.id.layout_loadMore);
		TxtCount = findViewById(R.id.txt_showNum);
		FragmentManager = getSupportFragmentManager();
		LinearLayoutManager manager = new LinearLayoutManager(this);
		RecyclerView.setLayoutManager(manager);
		// Animate item changes
		RecyclerView.setItemAnimator(new DefaultItemAnimator());

		// These lists, the adapter and the page counters are static and outlive the activity. They
		// are reset here so a new instance neither shows rows from the old one nor keeps an adapter
		// bound to the old RecyclerView, and its first load asks for page 1.
		EshterakList.clear();
		AdapterEshterakList = null;
		addedMoshtarakIds.clear();
		CurrentPage = 1;
		previousPage = -1;
		RecyclerView.clearOnScrollListeners();

		// Load first page of results
		Get_EshterakList_From_Server();

		// Load the next page when scrolled to the end
		RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
			@Override
			public void onLoadMore() {
				// For example, with totalRecord 65, 65/30 is 2, so pages up to 3 are allowed.
				// After page 3 arrives CurrentPage is 4, and 4 <= 3 fails, so no further request
				// is made.
				if (CurrentPage <= (totalRecord / 30) + 1) {
					Get_EshterakList_From_Server();
				}
			}
		});

		TxtShowFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FilterEshterakBottomSheet BtsFilter = new FilterEshterakBottomSheet();
				BtsFilter.source = 1; //come from MyEshterakActivity
				BtsFilter.show(getSupportFragmentManager(), "MyEshterakActivity-FilterEshterak");
			}
		});

		ImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addedMoshtarakIds.clear();
				MyEshterakActivity.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onStop() {
		// The rows stay loaded while the screen is only stopped, for the folder screen or the home
		// button, so CurrentPage, the duplicate set and the page guard stay with them and the list
		// continues from where it was. Only a finishing screen returns to page 1. The folder flag
		// is used for one stop only and then reset.
		if(GoingToMoshtarakFolderActivity==false && isFinishing()){
			CurrentPage = 1;
		}else{
			GoingToMoshtarakFolderActivity=false;
		}
		// This is checked apart from the folder flag, so the id set and the page guard are also
		// cleared when the screen finishes right after the folder button was used.
		if(isFinishing()){
			addedMoshtarakIds.clear();
			previousPage = -1;
		}
		super.onStop();
	}

	/**
	 * Static so the filter sheet and the scroll listeners can call it. It builds a GET url from
	 * the filters and CurrentPage, appends the rows that come back and advances CurrentPage. When
	 * the network check fails it returns without a request or a message.
	 */
	public static void Get_EshterakList_From_Server() {
		if(CurrentPage == previousPage){
			return;
		}
		if (Lib.isNetworkReachable(Master.MASTER_CONTEXT) == true) {
			// Later pages show the footer loader under the list, and page 1 shows the main
			// spinner.
			if (CurrentPage > 1) {
				LayoutLoadMore.setVisibility(View.VISIBLE);
			} else {
				PrgLoading.setVisibility(View.VISIBLE);
			}

			// Filters are sent even when empty, as a parameter with no value. An empty value
			// leaves that filter unapplied. The default officer id is -1. The typed values are
			// percent-encoded, so a space or an ampersand in them stays part of the value.
			String url = Master.GET_MyEshterak_URL() + "?filterMamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
					"&filterGhabzTypeId=" + FilteredGhabzTypeId + "&filterState=" + FilteredState + "&filterStreetId=" + FilteredStreetId +
					"&filterEshterakId=" + Uri.encode(FilteredEshterakId) + "&filterName=" + Uri.encode(FilteredName) + "&filterFamily=" + Uri.encode(FilteredFamily) +
					"&filterEhdakonandeh=" + Uri.encode(FilteredEhdakonandeh) + "&filterTell=" + Uri.encode(FilteredTell) + "&filterMobile=" + Uri.encode(FilteredMobile) +
					"&currentPage=" + String.valueOf(CurrentPage);

			// The response must carry TotalRecord and a Data array. Each element needs every key
			// read below, or getLong, getString and the others throw JSONException. The catch then
			// hides the loaders, but rows already appended in that loop stay in the list, the
			// adapter is not notified and CurrentPage does not advance.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// An object with no keys is treated as "no data", without reading TotalRecord.
					if (response.length() != 0) {
						try {
							totalRecord = response.getInt("TotalRecord");
							JSONArray jsonArray = response.getJSONArray("Data");
							if (totalRecord > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									long eshterakId = jsonObject.getLong("EshterakId");
									// A duplicate id only produces a message, so a page made up
									// only of known ids adds nothing but still advances
									// CurrentPage.
									if (addedMoshtarakIds.contains(eshterakId)) {
										// Duplicate found, show a message in Persian
										Lib.bottomErrorMessage(MainLayout, "اشتراک با شناسه " + eshterakId + " قبلاً اضافه شده است");
									}
									else{
										// Updated inside the loop, so previousPage changes only
										// when at least one new row is added.
										previousPage = CurrentPage;
										addedMoshtarakIds.add(eshterakId);
										long personId = jsonObject.getLong("PersonId");
										String personFullName = jsonObject.getString("Name") + " " + jsonObject.getString("Family");
										String ghabzTypeName = jsonObject.getString("GhabzTypeName");
										String ehdaKonandeh = jsonObject.getString("EhdaKonandeh");
										String streetName = jsonObject.getString("StreetName");
										String phone = jsonObject.getString("Phone");
										String mobile = jsonObject.getString("Mobile");
										long amount = jsonObject.getLong("Amount");
										String address = jsonObject.getString("Address");
										int streetId = jsonObject.getInt("StreetId");
										Double streetRadif = jsonObject.getDouble("StreetRadif");
										boolean hazf = jsonObject.getBoolean("Hazf");

										// The constructor takes the street fields before phone and
										// mobile, so the argument order differs from the order the
										// fields are read in.
										EshterakList.add(new EshterakListViewModel(eshterakId, personId, personFullName, ghabzTypeName, ehdaKonandeh, streetName, streetId, streetRadif, phone, mobile, amount, address, hazf));
									}
								}

								// Hide progress bar and load more layout
								if (PrgLoading.getVisibility() == View.VISIBLE) {
									PrgLoading.setVisibility(View.GONE);
								}
								if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
									LayoutLoadMore.setVisibility(View.GONE);
								}

								// Initialize adapter if not already initialized
								if (AdapterEshterakList == null) {
									// The adapter and its drag helper are created once per list
									// reset, on the first successful page. Later pages only
									// notify, because the adapter holds the same EshterakList
									// instance that was just appended to. The helper of the
									// earlier adapter is detached first, so only one handles a
									// drag.
									AdapterEshterakList = new AdapterMyEshterakActivity(EshterakList, 1);

									//Add drag and drop hold amd move item
									EshterakListRecyclerVieItemMoveCallback callback = new EshterakListRecyclerVieItemMoveCallback(AdapterEshterakList);
									if (touchHelper != null) touchHelper.attachToRecyclerView(null);
									touchHelper = new ItemTouchHelper(callback);
									touchHelper.attachToRecyclerView(RecyclerView);

									RecyclerView.setAdapter(AdapterEshterakList);
								} else {
									// Redraws every row, because the appended range is not
									// tracked.
									AdapterEshterakList.notifyDataSetChanged();
								}
								// Shows the server's total for the filter, not the number of rows
								// loaded so far.
								TxtCount.setText("تعداد: " + totalRecord);
								// This is the only place the page advances, so a failed or empty
								// page is asked for again on the next call.
								CurrentPage++;

							} else {
								// With a zero total only page 1 shows the message, resets the
								// count and hides the loaders.
								if (CurrentPage == 1) {
									Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
									TxtCount.setText("تعداد: 0 ");
									// Hide progress bar and load more layout
									if (PrgLoading.getVisibility() == View.VISIBLE) {
										PrgLoading.setVisibility(View.GONE);
									}
									if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
										LayoutLoadMore.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							// Hide progress bar and load more layout
							if (PrgLoading.getVisibility() == View.VISIBLE) {
								PrgLoading.setVisibility(View.GONE);
							}
							if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
								LayoutLoadMore.setVisibility(View.GONE);
							}
							// Two messages are shown: a general one, then the exception text.
							Lib.bottomErrorMessage(MainLayout, "خطایی رخ داده است");
							Lib.bottomErrorMessage(MainLayout, e.toString());
							e.printStackTrace();
							TxtCount.setText("تعداد: 0 ");
						}
					} else {
						// An empty object on a later page adds nothing and shows no message.
						if (CurrentPage == 1) {
							Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
						}
						// Hide progress bar and load more layout
						if (PrgLoading.getVisibility() == View.VISIBLE) {
							PrgLoading.setVisibility(View.GONE);
						}
						if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
							LayoutLoadMore.setVisibility(View.GONE);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// CurrentPage only advances when a page arrives, so after a failed request it
					// still names the page that failed.
					// Hide progress bar and load more layout
					if (PrgLoading.getVisibility() == View.VISIBLE) {
						PrgLoading.setVisibility(View.GONE);
					}
					if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
						LayoutLoadMore.setVisibility(View.GONE);
					}
					// The count shows 0 even when rows from earlier pages are still listed.
					TxtCount.setText("تعداد: 0 ");
					Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
					error.printStackTrace();
				}
			});

			// With a 60 second timeout and zero retries, a slow request fails once instead of
			// being sent again. The backoff multiplier has no effect with no retries.
			int socketTimeout = 60000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsonObjectRequest.setRetryPolicy(policy);
			Master.REQUEST_QUEUE.add(jsonObjectRequest);

		}

	}

	/**
	 * Replaces every scroll listener with one that also needs at least one loaded row. The filter
	 * and refresh paths call it right after requesting page 1, so a scroll before that page
	 * arrives starts no second request.
	 */
	public static void setupRecyclerView() {

		// Load the next page when scrolled to the end
		RecyclerView.clearOnScrollListeners();
		RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
			@Override
			public void onLoadMore() {
				if(EshterakList.size() > 0) {
					if (CurrentPage <= (totalRecord / 30) + 1) {
						Get_EshterakList_From_Server();
					}
				}
			}
		});
	}

	//Load saved pages one after another, then restore the scroll position
	private void loadPagesSequentially() {
		// Reads the saved page and position, shows a waiting snackbar and calls the loader once
		// per saved page, 500 ms apart. It then scrolls to the saved row. Each tick requests
		// CurrentPage, which moves only when a response arrives, so a tick that comes before the
		// previous response asks for the same page again, and the id set then skips the repeated
		// rows.
		if (isLoading) {
			return;
		}
		isLoading = true;

		// Missing preferences give position 0 and one page.
		final int lastVisiblePosition = Master.PREFERENCES.getInt("last_position", 0);
		int savedPage = Master.PREFERENCES.getInt("last_page", 1);
		snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Change background color

		TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
		snackbarTextView.setTextColor(Color.WHITE); // Change text color to white
		snackbarTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		snackbarTextView.setTypeface(Master.MAIN_FONT_LIGHT);

		snackbar.show();

		// Created on the UI thread, so the runnable and the view calls inside it run on that
		// thread.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			// The runnable keeps its own counter. For example, with savedPage 3 it calls the
			// loader at 0, 500 and 1000 ms and scrolls at 1500 ms.
			int currentPage = 1;

			@Override
			public void run() {
				if (currentPage <= savedPage) {
					Get_EshterakList_From_Server();
					currentPage++;
					// Load the next page after a short delay
					handler.postDelayed(this, 500);
				} else {
					// Scroll to the last visible position after all pages have been loaded
					RecyclerView.post(() -> {
						layoutManager.scrollToPositionWithOffset(lastVisiblePosition, 0);
					});
					if (snackbar != null && snackbar.isShown()) {
						snackbar.dismiss();
					}
					isLoading = false;
				}
			}
		});
	}

	/**
	 * The adapter is detached from the view before the list is cleared, so the view never holds an
	 * adapter whose list shrank without a notify. After that it performs the same reset as the
	 * filter sheet and requests page 1.
	 */
	private void RefreshPage() {
			AdapterEshterakList = null;
			RecyclerView.setAdapter(null);
			CurrentPage = 1;
		    addedMoshtarakIds.clear();
		    EshterakList.clear();
		    previousPage = -1;
			Get_EshterakList_From_Server();
			setupRecyclerView();
    }

	/**
	 * Binds subscription rows and carries out the drag contract. source 1 is this screen, where
	 * the select button is hidden. 2 and 3 show that button, and it writes the chosen row into
	 * GhabzEditActivity's static fields.
	 */
	public static class AdapterMyEshterakActivity extends RecyclerView.Adapter<AdapterMyEshterakActivity.ViewHolder> implements EshterakListRecyclerVieItemMoveCallback.ItemTouchHelperContract {
        /**
         * Shadows the outer static list. This screen passes in that same instance, so appends and
         * swaps done through either name reach the same rows.
         */
        private ArrayList<EshterakListViewModel> EshterakList = new ArrayList<>();
        private boolean Deleted = false;
        private int source=0;
		public AdapterMyEshterakActivity(ArrayList<EshterakListViewModel> EshterakList, int source) {
			this.EshterakList = EshterakList;
			this.source = source;
		}

		public class ViewHolder extends RecyclerView.ViewHolder

		{
			LinearLayout MainLayout;
			TextView TxtEshterakId;
			TextView TxtPersonFullName;
			TextView TxtEhdakonandeh;
			TextView TxtGhabzTypeName;
			TextView TxtStreetName;
			TextView TxtEshterakAmount;
			TextView TxtEshterakState;
			Button BtnMoshtarakFolder;
			Button BtnSelect;
			/**
			 * Copied from the row at bind time, so the drag callbacks know which subscription is
			 * being moved.
			 */
			public long EshterakId=0;

			public ViewHolder(@NonNull View itemView) {
				super(itemView);
				MainLayout = itemView.findViewById(R.id.layout_list_item_a_myEshterak_main);
				TxtEshterakId = itemView.findViewById(R.id.txt_eshterakId);
				TxtPersonFullName = itemView.findViewById(R.id.txt_personFullName);
				TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
				TxtGhabzTypeName = itemView.findViewById(R.id.txt_ghabzTypeName);
				TxtStreetName = itemView.findViewById(R.id.txt_streetName);
				TxtEshterakAmount = itemView.findViewById(R.id.txt_eshterakAmount);
				TxtEshterakState = itemView.findViewById(R.id.txt_State);
				BtnMoshtarakFolder = itemView.findViewById(R.id.btn_moshtarakFolder);
				BtnSelect = itemView.findViewById(R.id.btn_select);
			}
		}

		/**
		 * Swaps in a new list without a notify, so the caller has to notify the adapter
		 * afterwards.
		 */
		public void setItems(ArrayList<EshterakListViewModel> items) {
			this.EshterakList = items;
		}

		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_eshterak_list,parent,false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

			EshterakListViewModel eshterak = EshterakList.get(position);
			holder.EshterakId = eshterak.EshterakId;
			holder.TxtEshterakId.setText(Lib.persianNumber(String.valueOf(eshterak.EshterakId)));
			holder.TxtPersonFullName.setText(eshterak.PersonFullName);
			holder.TxtEhdakonandeh.setText(eshterak.EhdaKonandeh);
			holder.TxtGhabzTypeName.setText("قبض " + eshterak.GhabzTypeName);
			holder.TxtStreetName.setText(eshterak.StreetName);
			holder.TxtEhdakonandeh.setText(eshterak.EhdaKonandeh);
			holder.TxtEshterakAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(eshterak.Amount))));
			// Hazf true shows one state label and false shows the other.
			if(eshterak.Hazf){
				holder.TxtEshterakState.setText("حذف");
			}
			else{
				holder.TxtEshterakState.setText("فعال");
				Deleted = true;
			}

			// All rows in one adapter share source, so a recycled holder gets the same visibility
			// each time it is bound.
			if(source==1){
				holder.BtnSelect.setVisibility(View.INVISIBLE);
			}
			if(source==2){
				holder.BtnSelect.setVisibility(View.VISIBLE);
			}
			if(source==3){
				holder.BtnSelect.setVisibility(View.VISIBLE);
			}

			// The listener captures the row bound at this moment, so a recycled holder gets a new
			// listener with its new row on every bind.
			holder.BtnMoshtarakFolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent MoshtarakFolderIntent = new Intent(Master.MASTER_CONTEXT, MoshtarakFolderActivity.class);
					MoshtarakFolderIntent.putExtra("EshterakId", eshterak.EshterakId);
					MoshtarakFolderIntent.putExtra("PersonId", eshterak.PersonId);
					// The flag lets the start work from Master.MASTER_CONTEXT even when that
					// context is not an activity.
					MoshtarakFolderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Set before the start so the onStop that follows sees it and keeps
					// CurrentPage.
					GoingToMoshtarakFolderActivity=true;
					Master.MASTER_CONTEXT.startActivity(MoshtarakFolderIntent);
				}
			});

			holder.BtnSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Case 2 fills the id and the name and closes BtsSearchEshterak.Dialog, while
					// case 3 fills only the id and closes BtsSelectEshterak.BtsDialog. Source 1
					// has no case, and its button is hidden.
					switch (source){
						case 2: //GhabzEditActivity
							GhabzEditActivity.EshterakId = eshterak.EshterakId;
							GhabzEditActivity.TxtEshterakId.setText(String.valueOf(eshterak.EshterakId));
							GhabzEditActivity.PersonId = eshterak.PersonId;
							GhabzEditActivity.PersonFullName = eshterak.PersonFullName;
							GhabzEditActivity.TxtPersonFullName.setText(eshterak.PersonFullName);
							BtsSearchEshterak.Dialog.dismiss();
							break;

						case 3: //BtsAddGhabz
							GhabzEditActivity.EshterakId = eshterak.EshterakId;
							GhabzEditActivity.TxtEshterakId.setText(String.valueOf(eshterak.EshterakId));
							BtsSelectEshterak.BtsDialog.dismiss();
					}
				}
			});

		}

		@Override
		public int getItemCount() {
			return EshterakList.size();
		}

		//Drag and drop (hold and move) an item
		@Override
		public void onRowMoved(int fromPosition, int toPosition) {
			// Moves one row by adjacent swaps, so the rows between shift by one. For example, from
			// 1 to 4 swaps (1,2), (2,3), (3,4): the row ends at 4 and the rows that were at 2 to 4
			// move up one. Calling it with the arguments reversed moves the row back.
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(EshterakList, i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(EshterakList, i, i - 1);
				}
			}
			notifyItemMoved(fromPosition, toPosition);
		}

		@Override
		public void onRowSelected(AdapterMyEshterakActivity.ViewHolder myViewHolder) {
			// The drag background marks the row, and onRowClear puts back the normal background.
			myViewHolder.MainLayout.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_17));
			DraggingEshterakId = myViewHolder.EshterakId;
			// The start position is taken when the drag begins, before onMove has changed the
			// list.
			DragFromPosition = myViewHolder.getAdapterPosition();
		}

		@Override
		public void onRowClear(AdapterMyEshterakActivity.ViewHolder myViewHolder) {
			// Runs from clearView after the drop. If the row lands where it started, nothing is
			// sent.
			myViewHolder.MainLayout.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_18));
			DragToPosition = myViewHolder.getAdapterPosition();
			if(DragFromPosition != DragToPosition) {
				try {
					EshterakListViewModel PreviousEshterakListSelected = null;
					EshterakListViewModel NextEshterakListSelected = null;

					// A previous neighbour exists only when the row is not first, and a next one
					// only when it is not last.
					if (DragToPosition > 0) {
						// getAdapterPosition() here equals DragToPosition, so this is the row just
						// above the drop point.
						PreviousEshterakListSelected = EshterakList.get(myViewHolder.getAdapterPosition() - 1);
						if (PreviousEshterakListSelected.StreetRadif == null) {
							Lib.bottomErrorMessage(MainLayout, "امکان قرار دادن اشتراک در اینجا وجود نداردا\nردیف اشتراک قبل از این قبض، نامعتبر است");
							// Each rejected drop calls onRowMoved with the positions swapped,
							// which moves the row back and notifies the view.
							onRowMoved(DragToPosition, DragFromPosition);
							return;
						}
					}
					if (DragToPosition < EshterakList.size() - 1) {
						NextEshterakListSelected = EshterakList.get(myViewHolder.getAdapterPosition() + 1);
						if (NextEshterakListSelected.StreetRadif == null) {
							Lib.bottomErrorMessage(MainLayout, "امکان قرار دادن اشتراک در اینجا وجود نداردا\nردیف اشتراک بعد از این قبض، نامعتبر است");
							onRowMoved(DragToPosition, DragFromPosition);
							return;
						}
					}

					// The street check applies only when both neighbours exist. A drop at the top
					// or bottom of the list skips it.
					if (PreviousEshterakListSelected != null && NextEshterakListSelected != null) {
						if (PreviousEshterakListSelected.StreetId != NextEshterakListSelected.StreetId) {
							Lib.bottomErrorMessage(MainLayout, "امکان قرار دادن اشتراک در اینجا وجود ندارد\nخیابان دو اشتراک قبل و بعد این اشتراک، باید یکی باشد");
							onRowMoved(DragToPosition, DragFromPosition);
							return;
						}
					}

					// Zero is the holder's default id, so it marks a row whose id was never bound.
					if (DraggingEshterakId == 0) {
						Lib.bottomErrorMessage(MainLayout, "امکان قرار دادن اشتراک در اینجا وجود نداردا\nشماره اشتراک نامعتبر است");
						onRowMoved(DragToPosition, DragFromPosition);
						return;
					}

					snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Change background color

					TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
					snackbarTextView.setTextColor(Color.WHITE); // Change text color to white
					snackbarTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
					snackbarTextView.setTypeface(Master.MAIN_FONT_LIGHT);

					snackbar.show();

					InProgress = true;

					// Parameters go in the query string of a POST with an empty body. A missing
					// neighbour is sent as -1, so a drop at index 0 sends previousEshterakId=-1.
					String url = Master.Set_Eshterak_StreetRadif_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1");
					if (PreviousEshterakListSelected != null) {
						url += "&previousEshterakId=" + String.valueOf(PreviousEshterakListSelected.EshterakId);
					} else {
						url += "&previousEshterakId=-1";
					}
					url += "&thisEshterakId=" + String.valueOf(DraggingEshterakId);
					if (NextEshterakListSelected != null) {
						url += "&nextEshterakId=" + String.valueOf(NextEshterakListSelected.EshterakId);
					} else {
						url += "&nextEshterakId=-1";
					}

					StringRequest request = new StringRequest(Request.Method.POST, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String StreetRadif) {
									snackbar.dismiss();
									InProgress = false;
									// The body must be a number. Any value above zero means the
									// position was saved, and zero or less undoes the move.
									if (Double.valueOf(StreetRadif) > 0) {
										Lib.bottomInfoMessage(MainLayout, "ردیف در خیابان با موفقیت ذخیره شد");
										return;
									} else {
										Lib.bottomErrorMessage(MainLayout, "هنگام ذخیره اطلاعات خطایی رخ داد");
										//Go back changing order
										if (DragFromPosition < DragToPosition) {
											for (int i = DragToPosition; i > DragFromPosition; i--) {
												Collections.swap(EshterakList, i, i - 1);
											}
										} else {
											for (int i = DragToPosition; i < DragFromPosition; i++) {
												Collections.swap(EshterakList, i, i + 1);
											}
										}
										notifyItemMoved(DragToPosition, DragFromPosition);
										return;
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							InProgress = false;
							snackbar.dismiss();
							Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
							//Go back changing order
							if (DragFromPosition < DragToPosition) {
								for (int i = DragToPosition; i > DragFromPosition; i--) {
									Collections.swap(EshterakList, i, i - 1);
								}
							} else {
								for (int i = DragToPosition; i < DragFromPosition; i++) {
									Collections.swap(EshterakList, i, i + 1);
								}
							}
							notifyItemMoved(DragToPosition, DragFromPosition);
							return;
						}
					});
					int socketTimeout = 60000;
					RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
					request.setRetryPolicy(policy);
					Master.REQUEST_QUEUE.add(request);
				} catch (Exception ex) {
					InProgress = false;
					snackbar.dismiss();
					Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
					//Go back changing order
					if (DragFromPosition < DragToPosition) {
						for (int i = DragToPosition; i > DragFromPosition; i--) {
							Collections.swap(EshterakList, i, i - 1);
						}
					} else {
						for (int i = DragToPosition; i < DragFromPosition; i++) {
							Collections.swap(EshterakList, i, i + 1);
						}
					}
					notifyItemMoved(DragToPosition, DragFromPosition);
					return;
				}
			}
		}

	}//end of Adapter

	/**
	 * Connects ItemTouchHelper to the adapter contract. Rows are dragged up or down after a long
	 * press, and swiping is off.
	 */
	public static class EshterakListRecyclerVieItemMoveCallback extends ItemTouchHelper.Callback {
		private final EshterakListRecyclerVieItemMoveCallback.ItemTouchHelperContract mAdapter;

		public EshterakListRecyclerVieItemMoveCallback(EshterakListRecyclerVieItemMoveCallback.ItemTouchHelperContract adapter) {
			mAdapter = adapter;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			return makeMovementFlags(dragFlags, 0);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			// Called each time the dragged row crosses another, so the list order follows the
			// finger during the drag. Returning true accepts each step.
			mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
			// Not used currently
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// Only a non-idle state calls onRowSelected, so it runs once at drag start. The end of
			// the drag reaches the adapter through clearView.
			if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof AdapterMyEshterakActivity.ViewHolder) {
				AdapterMyEshterakActivity.ViewHolder myViewHolder = (AdapterMyEshterakActivity.ViewHolder) viewHolder;
				mAdapter.onRowSelected(myViewHolder);
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// The base class resets the row view first. After that the adapter checks the drop and
			// saves it.
			super.clearView(recyclerView, viewHolder);
			if (viewHolder instanceof AdapterMyEshterakActivity.ViewHolder) {
				AdapterMyEshterakActivity.ViewHolder myViewHolder = (AdapterMyEshterakActivity.ViewHolder) viewHolder;
				mAdapter.onRowClear(myViewHolder);
			}
		}

		public interface ItemTouchHelperContract {
			void onRowMoved(int fromPosition, int toPosition);

			void onRowSelected(AdapterMyEshterakActivity.ViewHolder myViewHolder);

			void onRowClear(AdapterMyEshterakActivity.ViewHolder myViewHolder);

		}

	}

	/**
	 * Shows the filter fields filled from the static filter values. It writes the fields back,
	 * clears the list and reloads page 1, or clears every filter and reloads.
	 */
	public static class FilterEshterakBottomSheet extends BottomSheetDialogFragment {
		public int source = 0;
		LinearLayout BtsMainLayout;
		CustomSpinner SpinnerFilterGhabzType;
		CustomSpinner SpinnerFilterState;
		/**
		 * Static so code outside this sheet can reach them. A null BtsFilteredStreetId means no
		 * street was picked in this sheet.
		 */
		public static TextView TxtStreetName;
		public static String BtsFilteredStreetId;
		public static String BtsFilteredStreetName;
		RelativeLayout LayoutSearchStreet;
		RelativeLayout LayoutSearchStreetDelete;
		EditText EdtFilterEshterakId;
		EditText EdtFilterName;
		EditText EdtFilterFamily;
		EditText EdtFilterTell;
		EditText EdtFilterMobile;
		Button BtnFilter;
		Button BtnClearFilter;
		ImageView ImgGhabzTypeDropDown;
		ImageView ImgStateDropDown;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
			View contentView = View.inflate(getContext(), R.layout.bottomsheet_a_eshteraklist_filter, null);

			BtsMainLayout = contentView.findViewById(R.id.bottomSheet_a_myEshterak_main);
			SpinnerFilterGhabzType = contentView.findViewById(R.id.spinner_bts_filter_ghabzType);
			ImgGhabzTypeDropDown = contentView.findViewById(R.id.img_bts_filterGhabzType_dropDown);
			SpinnerFilterState = contentView.findViewById(R.id.spinner_bts_filter_state);
			ImgStateDropDown = contentView.findViewById(R.id.img_bts_filterState_dropDown);
			LayoutSearchStreet = contentView.findViewById(R.id.layout_bts_search_street);
			LayoutSearchStreetDelete = contentView.findViewById(R.id.layout_search_street_delete);
			TxtStreetName = contentView.findViewById(R.id.txt_bts_streetName);
			EdtFilterEshterakId = contentView.findViewById(R.id.edt_bts_filter_eshterakId);
			EdtFilterName = contentView.findViewById(R.id.edt_bts_filter_name);
			EdtFilterFamily = contentView.findViewById(R.id.edt_bts_filter_family);
			EdtFilterTell = contentView.findViewById(R.id.edt_bts_filter_tell);
			EdtFilterMobile = contentView.findViewById(R.id.edt_bts_filter_mobile);
			BtnFilter = contentView.findViewById(R.id.btn_bts_filter);
			BtnClearFilter = contentView.findViewById(R.id.btn_bts_clear_filter);

			dialog.setContentView(contentView);
			//Set Filtered data in last filter, to show
			// A street picked in a sheet that was closed without filtering is dropped here.
			BtsFilteredStreetId = null;
			if(FilteredStreetId != "") {
				BtsFilteredStreetId = FilteredStreetId;
				BtsFilteredStreetName = FilteredStreetName;
				TxtStreetName.setText(FilteredStreetName);
			}
			if(FilteredEshterakId != "") {
				EdtFilterEshterakId.setText(FilteredEshterakId);
			}
			if(FilteredName != "") {
				EdtFilterName.setText(FilteredName);
			}
			if(FilteredFamily != "") {
				EdtFilterFamily.setText(FilteredFamily);
			}
			if(FilteredTell != "") {
				EdtFilterTell.setText(FilteredTell);
			}
			if(FilteredMobile != "") {
				EdtFilterMobile.setText(FilteredMobile);
			}

			LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BtsSearchStreet BtsDialog = new BtsSearchStreet();
					BtsDialog.source = 1; //Come from MyEshterakActivity
					// Uses the activity's static FragmentManager, so the street search opens over
					// the activity rather than inside this sheet.
					BtsDialog.show(FragmentManager, "MyEshterakActivity-SearchStreet");
				}
			});

			LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TxtStreetName.setText("");
					FilteredStreetId = "";
					FilteredStreetName = "";
					BtsFilteredStreetId = "";
				}
			});

			// Once shown, the sheet is set to the full screen height in pixels and expanded, so it
			// does not open half collapsed.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					BottomSheetDialog d = (BottomSheetDialog) dialog;
					FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
					BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
					ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

					// Use the full screen height
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					int screenHeight = displayMetrics.heightPixels;

					if (layoutParams != null) {
						layoutParams.height = screenHeight;
					}

					bottomSheet.setLayoutParams(layoutParams);
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			});

			SpinnerFilterGhabzType.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
				@Override
				public void onSpinnerOpened(Spinner spin) {
					// The arrow turns half a turn while the list is open and turns back when it
					// closes.
					ObjectAnimator rotate = ObjectAnimator.ofFloat(ImgGhabzTypeDropDown, "Rotation", 0f, 180f);
					rotate.setDuration(300); // 300ms animation
					rotate.start();
				}

				@Override
				public void onSpinnerClosed(Spinner spin) {
					ObjectAnimator rotate = ObjectAnimator.ofFloat(ImgGhabzTypeDropDown, "Rotation", 180f, 0f);
					rotate.setDuration(300); // 300ms animation
					rotate.start();
				}
			});

			SpinnerFilterState.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
				@Override
				public void onSpinnerOpened(Spinner spin) {
					ObjectAnimator rotate = ObjectAnimator.ofFloat(ImgStateDropDown, "Rotation", 0f, 180f);
					rotate.setDuration(300); // 300ms animation
					rotate.start();
				}

				@Override
				public void onSpinnerClosed(Spinner spin) {
					ObjectAnimator rotate = ObjectAnimator.ofFloat(ImgStateDropDown, "Rotation", 180f, 0f);
					rotate.setDuration(300); // 300ms animation
					rotate.start();
				}
			});

			BtnFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GhabzTypeViewModel filteredGhabzType = (GhabzTypeViewModel) SpinnerFilterGhabzType.getSelectedItem();
					int  selectedGhabzTypeId = filteredGhabzType.GhabzTypeId;
					// The placeholder entry has id -1 and clears the bill type filter.
					if(selectedGhabzTypeId != -1){
						FilteredGhabzTypeId = String.valueOf(selectedGhabzTypeId);
					}else{
						FilteredGhabzTypeId = "";
					}

					EshterakState filteredEshterakState = (EshterakState) SpinnerFilterState.getSelectedItem();
					String selectedStateName = filteredEshterakState.Name;
					// The second and third state entries are told apart by their names. They
					// become True and False, and the placeholder leaves the state filter empty.
					if(selectedStateName.equals("فعال")){
						FilteredState = "True";
					}else if(selectedStateName.equals("حذف شده")){
						FilteredState = "False";
					}else{
						FilteredState = "";
					}

					// Deleting the street sets this to an empty string, which is not null, so the
					// street filter is also cleared that way.
					if(BtsFilteredStreetId != null){
						FilteredStreetId = BtsFilteredStreetId;
						FilteredStreetName = BtsFilteredStreetName;
					}else{
						FilteredStreetId = "";
						FilteredStreetName = "";
					}

					String eshterakId = EdtFilterEshterakId.getText().toString();
					if(eshterakId != ""){
						FilteredEshterakId = eshterakId;
					}else{
						FilteredEshterakId = "";
					}

					String name = EdtFilterName.getText().toString();
					if(name != ""){
						FilteredName = name;
					}else{
						FilteredName = "";
					}

					String family = EdtFilterFamily.getText().toString();
					if(family != ""){
						FilteredFamily = family;
					}else{
						FilteredFamily = "";
					}

					String tell = EdtFilterTell.getText().toString();
					if(tell != ""){
						FilteredTell = tell;
					}else{
						FilteredTell = "";
					}

					String mobile = EdtFilterMobile.getText().toString();
					if(tell != ""){
						FilteredMobile = mobile;
					}else{
						FilteredMobile = "";
					}

					// Same reset as RefreshPage: the adapter is detached and the guards are reset
					// before page 1 is requested with the new filters.
					AdapterEshterakList = null;
					EshterakList.clear();
					previousPage = -1;
					CurrentPage=1;
					RecyclerView.setAdapter(null);

					dialog.dismiss();

					addedMoshtarakIds.clear();
					Get_EshterakList_From_Server();
					setupRecyclerView();

				}
			});

			BtnClearFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears every filter, including FilteredEhdakonandeh, which has no field in
					// this sheet, then reloads page 1 unfiltered.
					FilteredGhabzTypeId = "";
					FilteredStreetId = "";
					FilteredStreetName = "";
					BtsFilteredStreetId = null;
					TxtStreetName.setText("");
					FilteredState = "";
					FilteredEshterakId = "";
					FilteredName = "";
					FilteredFamily = "";
					FilteredEhdakonandeh = "";
					FilteredTell = "";
					FilteredMobile = "";
					previousPage = -1;
					CurrentPage=1;
					EshterakList.clear();
					AdapterEshterakList = null;
					addedMoshtarakIds.clear();
					RecyclerView.setAdapter(null);
					Get_EshterakList_From_Server();
					setupRecyclerView();

					dialog.dismiss();
				}
			});

			return dialog;
		}
		@Override
		public void onStart() {
			super.onStart();

			// Refilled on each start, so the spinners show the current filters every time the
			// sheet opens.
			Fill_GhabzType_DropDown(); //Fill Spinner
			Fill_State_DropDown();//Fill Spinner

		}
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
		}

		public void Fill_GhabzType_DropDown(){

			ArrayList<GhabzTypeViewModel> GhabzTypeList = new ArrayList<>();
			GhabzTypeList.add(new GhabzTypeViewModel(-1,"انتخاب کنید"));
			GhabzTypeList.add(new GhabzTypeViewModel(1,"یک ماهه"));
			GhabzTypeList.add(new GhabzTypeViewModel(2,"دو ماهه"));
			GhabzTypeList.add(new GhabzTypeViewModel(3,"سه ماهه"));
			GhabzTypeList.add(new GhabzTypeViewModel(4,"چهار ماهه"));
			GhabzTypeList.add(new GhabzTypeViewModel(5,"شش ماهه"));
			GhabzTypeList.add(new GhabzTypeViewModel(6,"یکساله"));
			GhabzTypeList.add(new GhabzTypeViewModel(7,"متفرقه"));

			AdapterGhabzType GhabzTypeAdapter = new AdapterGhabzType(getActivity(), R.layout.spinner_item, GhabzTypeList);
			SpinnerFilterGhabzType.setAdapter(GhabzTypeAdapter);

			// The last entry whose id text equals FilteredGhabzTypeId wins. For example, "3"
			// selects index 3, while an empty value matches nothing and falls back to the
			// placeholder at index 0.
			int SelectedItemIndex = -1;
			if(GhabzTypeList.size() > 0){
				for(int i=0;i<GhabzTypeList.size();i++){
					if(String.valueOf(GhabzTypeList.get(i).GhabzTypeId).equals(FilteredGhabzTypeId) ){
						SelectedItemIndex = i;
					}
				}
			}
			if(SelectedItemIndex != -1){
				SpinnerFilterGhabzType.setSelection(SelectedItemIndex);
			}else{
				SpinnerFilterGhabzType.setSelection(0);
			}

		}

		public void Fill_State_DropDown(){

			ArrayList<EshterakState> EshterakStateList = new ArrayList<>();
			// The placeholder and the third entry both carry false, which is why the filter button
			// goes by the entry name and not by this boolean.
			EshterakStateList.add(new EshterakState(false,"انتخاب کنید"));
			EshterakStateList.add(new EshterakState(true,"فعال"));
			EshterakStateList.add(new EshterakState(false,"حذف شده"));
			AdapterEshterakState EshterakStateAdapter = new AdapterEshterakState(getActivity(), R.layout.spinner_item, EshterakStateList);
			SpinnerFilterState.setAdapter(EshterakStateAdapter);

			// True selects the second entry and False the third, and any other value selects the
			// placeholder.
			if(FilteredState == "True"){
				SpinnerFilterState.setSelection(1);
			}else if(FilteredState == "False"){
				SpinnerFilterState.setSelection(2);
			}else{
				SpinnerFilterState.setSelection(0);
			}

		}

	}

}
