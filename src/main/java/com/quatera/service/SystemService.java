/*
 * Sends login and feedback requests to the remote API through HttpUtil and returns the boolean
 * resStatus from the JSON reply, or false when any exception occurs.
 */
package com.quatera.service;

import com.quatera.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SystemService {

    /**
     * tokenDES is sent under the key "token". An empty uuid or token is left out of the request.
     */
    public boolean Login(String uuid, String tokenDES) {
        boolean success=false;
        HashMap<String, String> params =new HashMap<String, String>();
        params.put("device", "ZTC");
        if(!"".equals(uuid)){
            params.put("uuid", uuid);
        }
        if(!"".equals(tokenDES)){
            params.put("token", tokenDES);
        }
        try {
            byte[] resultByte = HttpUtil.sendGetRequest("http://api.example/m/iphone/login", params, "UTF-8");
            // The reply is decoded and parsed in one step. A missing resStatus throws, and success
            // stays false.
            success=new JSONObject(new String(resultByte, "UTF-8")).getBoolean("resStatus");

        }catch (Exception e){
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Feedback is sent by POST. Empty content is left out, and the result is resStatus, or false
     * if anything fails.
     */
    public boolean AddFeedback(String uuid,String cont){
        boolean success=false;
        HashMap<String, String> params =new HashMap<String, String>();
        params.put("device", "ZTC");
        if(!"".equals(uuid)){
            params.put("uuid", uuid);
        }

        if(!"".equals(cont)){
            params.put("cont", cont);
        }
        try{
            byte[] resultByte = HttpUtil.SendPostRequest("http://api.example/m/iphone/v2.2/feedback", params, "UTF-8");
            String result = new String(resultByte, "UTF-8");
            JSONObject jsonObject=new JSONObject(result);
            success=jsonObject.getBoolean("resStatus");
        }catch (Exception e){
            e.printStackTrace();
        }
        return success;
    }
}
