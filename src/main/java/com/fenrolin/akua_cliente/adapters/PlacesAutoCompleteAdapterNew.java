/*
 * Shows Places autocomplete predictions for typed text as rows in a RecyclerView, with each query
 * limited to the country in Constants.COUNTRY_CODE. Text reaches the adapter through the Filter
 * from getFilter. Its performFiltering calls getPredictions, which blocks on the Places task and
 * turns each prediction into a PlaceAutocomplete. publishResults then swaps in the new list and
 * redraws. onBindViewHolder, getItemCount and getItem all read that same mResultList, so the rows
 * always reflect the last published query.
 */
package com.fenrolin.akua_cliente.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.fenrolin.akua_cliente.R;
import com.fenrolin.akua_cliente.utils.Constants;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Adapter that handles Autocomplete requests through the {@link PlacesClient}.
 * {@link AutocompletePrediction} results from the API are converted
 * to {@link PlaceAutocomplete} objects that store the place ID and the primary
 * and secondary text descriptions.
 */
public class PlacesAutoCompleteAdapterNew
        extends RecyclerView.Adapter<PlacesAutoCompleteAdapterNew.PredictionHolder> implements Filterable {
    private static final String TAG = "PlacesAutoCompleteAdapter";

    private TypeFilter mPlaceFilter;

    FindAutocompletePredictionsRequest.Builder mrequestBuilder;
    /**
     * Current results returned by this adapter.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    private GoogleApiClient mGoogleApiClient;

    private PlacesClient mplacesClient;

    private LatLngBounds mBounds;

    private Context mContext;
    /**
     * Layout resource inflated for every row; it must contain the txtNombreLugar and txtUbicacion
     * TextViews, because onBindViewHolder writes to both without a null check.
     */
    private int layout;

    /**
     * Only stores its arguments; no Places request is made until the filter runs.
     */
    public PlacesAutoCompleteAdapterNew(Context context, int resource,
                                        GoogleApiClient googleApiClient,PlacesClient placesClient,
                                        LatLngBounds bounds, TypeFilter filter) {

        mContext = context;
        layout = resource;
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        mplacesClient = placesClient;


    }

    /**
     * Stores the given bounds.
     *
     * @param bounds The LatLngBounds to store
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; android.widget.Filter runs performFiltering on a
        // worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Starts with null values and zero count, and it is returned that way for a null
                // constraint, so publishResults leaves the current rows in place.
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    ArrayList<PlaceAutocomplete> lista = getPredictions(constraint);
                    if (lista != null) {
                        // An empty list is still stored here, so a query with no matches clears
                        // the rows instead of keeping the old ones.
                        results.values = lista;
                        results.count = lista.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Null values only come from a null constraint; skipping them keeps the previous
                // list on screen.
                if (results != null && results.values != null) {
                    // The query ran: show its results on the main thread, even when there are none.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }



    /**
     * Builds a request from the constraint and a new session token, waits up to 60 seconds for it,
     * and converts the predictions in the order the API returns them. The result is never null: on
     * failure, timeout or interrupt it is an empty list, so a query for "av" that times out yields
     * zero rows.
     */
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

        // A new token on every call makes each keystroke's query its own session.
        AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();

        System.out.println("autocompletePredictions query: " + constraint);

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry(Constants.COUNTRY_CODE)
                .setSessionToken(sessionToken)
                .setQuery(constraint.toString())
                .build();

        Task<FindAutocompletePredictionsResponse> autocompletePredictions =
                mplacesClient.findAutocompletePredictions(request);


        // Blocks the filtering thread until the query finishes or times out.
        try {
            // Tasks.await must not run on the main thread, which holds here because
            // performFiltering calls this method on the filter's worker thread.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // filtering thread can still see it.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }

        // After a timeout the task may still be running, so isSuccessful is false and the empty
        // list is returned.
        if (autocompletePredictions.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
            if (findAutocompletePredictionsResponse != null) {
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    System.out.println("autocompletePredictions: " + prediction.getFullText(null).toString());
                    // Passing null to the text getters returns plain text without style spans;
                    // primary text becomes description (the row title) and secondary text becomes
                    // ubicacion.
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(null), prediction.getSecondaryText(null)));
                }
            }


            return resultList;
        }
        return resultList;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(layout, parent, false);

        return new PredictionHolder(view);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, int position) {

        holder.mPrediction.setText(mResultList.get(position).description);
        holder.mUbicacion.setText(mResultList.get(position).ubicacion);

    }

    @Override
    public int getItemCount() {
        // Before the first published result the list is null, so the adapter reports no rows.
        if (mResultList != null)
            return mResultList.size();
        else
            return 0;
    }

    /**
     * Returns null when nothing has been published yet or when the position is out of range; for
     * example, getItem(5) with three results catches the IndexOutOfBoundsException and returns
     * null.
     */
    public PlaceAutocomplete getItem(int position) {
        try {
            if (mResultList != null)
                return mResultList.get(position);
            else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Holds the place autocomplete data: the place ID and the primary
     * and secondary text of the prediction.
     */
    public class PlaceAutocomplete {

        /**
         * Place ID copied from the prediction, kept so a caller can identify the chosen place
         * after getItem.
         */
        public CharSequence placeId;
        public CharSequence description;
        public CharSequence ubicacion;


        PlaceAutocomplete(CharSequence placeId, CharSequence description, CharSequence ubicacion) {
            this.placeId = placeId;
            this.description = description;
            this.ubicacion = ubicacion;
        }

        @Override
        public String toString() {
            return description.toString();
        }

    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets text.
     */
    public class PredictionHolder extends RecyclerView.ViewHolder {

        private TextView mPrediction;
        private TextView mUbicacion;
        private LinearLayout mRow;

        public PredictionHolder(View itemView) {
            super(itemView);

            mPrediction = (TextView) itemView.findViewById(R.id.txtNombreLugar);
            mUbicacion = (TextView) itemView.findViewById(R.id.txtUbicacion);
            mRow = (LinearLayout) itemView.findViewById(R.id.relativeRowDirecc);

        }
    }

}
