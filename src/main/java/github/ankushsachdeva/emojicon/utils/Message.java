/*
 * Holds one process-wide key click listener in a static field, so every Message instance forwards
 * msgValue to whichever listener registered first, until unRegisterListener clears it.
 */
package github.ankushsachdeva.emojicon.utils;

public class Message {

    private static KeyClickListener mListener;

    public void registerListener(KeyClickListener keyClickListener){
        if(mListener == null){
            mListener = keyClickListener;
        }
    }

    public void unRegisterListener(){
        if(mListener != null){
            mListener = null;
        }
    }

    public void msgValue(String mUri){
        if(mListener != null){
            mListener.keyClickedIndex(mUri);
        }
    }
}
