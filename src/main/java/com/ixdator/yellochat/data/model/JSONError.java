/*
 * Error body model parsed by Gson from a JSON string. toString joins the top-level error text with
 * each detail value and logs each detail key and value.
 */
package com.ixdator.yellochat.data.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class JSONError {

    private LinkedTreeMap<String,String> details;
    private String error;


    public Object getDetails() {
        return details;
    }

    public void setDetails(LinkedTreeMap<String, String> details) {
        this.details = details;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public static JSONError createErrorFromString(String errorString){
        // Returns null for a null or empty string instead of calling Gson.
        return (errorString != null && errorString.length()>0) ? new Gson().fromJson(errorString, JSONError.class) : null;
    }

    /**
     * Values are appended after error in iteration order with no separator: error "invalid" plus
     * details {email: "taken"} gives "invalidtaken". A null error yields the prefix "null".
     */
    public String toString(){
        String str = error;
        if(details != null ){
            for (Map.Entry<String,String> errorEntry : details.entrySet()){
                str +=errorEntry.getValue().toString();
                Log.i("register error", errorEntry.getKey()+":"+ errorEntry.getValue());
            }
        }

        return str;
    }

}
