/*
 * Turns a directions-style JSON response into drawable paths. parse walks routes, then legs, then
 * steps, and hands each step's encoded polyline string to decodePoly. Every decoded point is
 * appended as a map holding "lat" and "lng" text, so each route yields one flat point list in leg
 * and step order.
 */
package com.norverex.yo_wastetrucks.Helpers;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

        /**
         * Returns whatever routes were finished before a failure. A JSONException is printed and
         * any other exception is dropped without output; in both cases the route being read when
         * it happened is left out, because a path is added only after all its legs decode.
         */
        public List<List<HashMap<String, String>>> parse(JSONObject jObject){

            List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String,String>>>() ;
            JSONArray jRoutes ;
            JSONArray jLegs ;
            JSONArray jSteps ;

            try {

                jRoutes = jObject.getJSONArray("routes");

                /** Traversing all routes */
                for(int i=0;i<jRoutes.length();i++){
                    jLegs = ( (JSONObject)jRoutes.get(i) ).getJSONArray("legs");
                    List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

                    /** Traversing all legs */
                    for(int j=0;j<jLegs.length();j++){
                        jSteps = ( (JSONObject)jLegs.get(j) ).getJSONArray("steps");

                        /** Traversing all steps */
                        for(int k=0;k<jSteps.length();k++){
                            String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                            List<LatLng> list = decodePoly(polyline);

                            /** Traversing all points */
                            for(int l=0;l<list.size();l++){
                                HashMap<String, String> hm = new HashMap<String, String>();
                                hm.put("lat", Double.toString(list.get(l).latitude) );
                                hm.put("lng", Double.toString(list.get(l).longitude) );
                                path.add(hm);
                            }
                        }
                    }

                    routes.add(path);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
            }


            return routes;
        }

        /**
         * Decodes the encoded-polyline format: each point is a latitude delta then a longitude
         * delta, each written as 5-bit chunks offset by 63, low chunk first, with 0x20 marking
         * that another chunk follows. For example "A@" gives 'A'-63=2, so dlat=1, and '@'-63=1, so
         * dlng=~0=-1, decoding to one point (0.00001, -0.00001).
         */
        private List<LatLng> decodePoly(String encoded) {

            List<LatLng> poly = new ArrayList<>();
            int index = 0, len = encoded.length();
            int lat = 0, lng = 0;

            while (index < len) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - '?';
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit holds the sign: odd results become the complement of the halved
                // value, and even ones are just halved.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                // Deltas accumulate, so each point is relative to the one before it and the first
                // is relative to zero.
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    // A string that ends mid-value makes charAt throw, and parse then lands in its
                    // generic catch.
                    b = encoded.charAt(index++) - '?';
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                LatLng p = new LatLng( (((double) lat / 1E5)),
                        (((double) lng / 1E5) ));
                poly.add(p);
            }

            return poly;
        }
    }
