/*
 * Extends the Unity player activity to open SdkActivity with a token and coid and to pass its JSON
 * result back into Unity. onInvokeSDK starts the payment screen, and onActivityResult forwards the
 * SDKRESULT string to a Unity object as a message.
 */
package com.nordaro.gpclientsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityBridgeActivity extends UnityPlayerActivity {

	Context mContext;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        mContext = this;
    }
    
    @Override
    public void onResume() {
       super.onResume();
       
       Log.i("UnityTestActivity","onResume BEGIN");
    }
    
    public void onInvokeSDK(String token, String coid) {
    	
    	 Log.i("UnityTestActivity","onInvokeSDK BEGIN token= " + token + " coid = " + coid);
    	 
    	// mContext is set in onCreate, so this needs onCreate to have run first.
    	Intent intent = new Intent(mContext, SdkActivity.class);
    	intent.putExtra("TOKEN", token);
    	intent.putExtra("COID", coid);
    	
        startActivityForResult(intent, 1);
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 matches the code SdkActivity gives setResult; other codes, such as a cancelled
        // activity, send nothing, and requestCode is not checked.
        if(resultCode==1){
            String sdkResult=data.getStringExtra("SDKRESULT");
            Log.i("ActivityResult","SDKRESULT = "+ sdkResult);
            // Calls getSdkMessage on the Unity GameObject named "Main Camera" with the JSON text.
            UnityPlayer.UnitySendMessage( "Main Camera" , "getSdkMessage", sdkResult);
        }
    }


}
