/*
 * Lets the signed-in student change their password from a fragment. onCreateView reads the student
 * id and the stored password from the "MyPrefs" preferences, then wires up the update button.
 * onClick checks the typed old password against the stored one and the new password against its
 * confirmation, and starts LoadUpdatePassword only when both match. That task calls the
 * UpdatePassword web method off the UI thread with a progress bar showing. Unless the call threw,
 * it then saves the new password back to preferences. The click and the task share the
 * NewpasswordToUpdate field.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Changepassword extends Fragment implements View.OnClickListener {


    EditText edttxtOldPassword,edttxtNewpassword,edttxtConfirmPassword;
    Button btnUpdate;
    JSONObject jobj;
    JsonParser jsonparser;
    ProgressBar webservicePG;
    /**
     * Studentid and OldpasswordPrevious are loaded once in onCreateView; NewpasswordToUpdate is
     * set on every click and read later by the background task.
     */
    String Studentid,OldpasswordPrevious,NewpasswordToUpdate;
    /**
     * Preference file name also used by Changesession, which writes the "idKey" value this
     * fragment reads.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View myChangePasswordFragmentView = inflater.inflate(R.layout.fragment_changepassword, container, false);
        edttxtOldPassword= (EditText) myChangePasswordFragmentView.findViewById(R.id.txtoldPassword);
        edttxtNewpassword= (EditText) myChangePasswordFragmentView.findViewById(R.id.txtNewPassword);
        edttxtConfirmPassword= (EditText) myChangePasswordFragmentView.findViewById(R.id.txtConfirmPassword);
        btnUpdate=(Button)myChangePasswordFragmentView.findViewById(R.id.btnupdatepassword);
        webservicePG=(ProgressBar)myChangePasswordFragmentView.findViewById(R.id.progressBar1);
        SharedPreferences sp= getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Hidden until a request is running; onPreExecute shows it and onPostExecute hides it
        // again.
        webservicePG.setVisibility(ProgressBar.INVISIBLE);
        Studentid = sp.getString("idKey", null);
        OldpasswordPrevious= sp.getString("PasswordKey", null);

        getActivity().setTitle("Update Password");
        jsonparser=new JsonParser();
        btnUpdate.setOnClickListener(this);
        return myChangePasswordFragmentView;
    }

    /**
     * Runs the web call on a background thread; the string parameter passed to execute is not
     * read.
     */
    private class LoadUpdatePassword extends AsyncTask<String, String, String> {
        String resultedData=null;
        protected String doInBackground(String... params) {

            // The new password is URL-encoded as UTF-8 so characters such as spaces or '&' cannot
            // split the query string. Any exception, from encoding or the network, becomes the
            // sentinel "No Internet Connection" that onPostExecute tests for.
            try {

                //create the link to connect
                String h="http://school-portal.example//Classes.asmx/UpdatePassword?Studentid="+Studentid+"&Password="+URLEncoder.encode(NewpasswordToUpdate, "UTF-8");

                resultedData= jsonparser.getJSON(h);
            } catch(Exception e) {
                resultedData="No Internet Connection";
            }
            return resultedData;
        }
        @Override
        protected void onPreExecute() {
            webservicePG.setVisibility(ProgressBar.VISIBLE);

        }
        @Override
        protected void onPostExecute(String r) {

            try{
                webservicePG.setVisibility(ProgressBar.INVISIBLE);
                // Checks the field set by doInBackground; any other response text is treated as
                // success.
                if (resultedData.equals("No Internet Connection")) {
                    Toast.makeText(getActivity(), resultedData, Toast.LENGTH_LONG).show();
                    return;
                }

                // Storing the new password under "PasswordKey" makes the next old-password check
                // in onClick compare against it; commit writes synchronously.
                sharedpreferences= getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("PasswordKey", NewpasswordToUpdate);
                editor.commit();

                Toast.makeText(getActivity(),"Password Updated Successfully",Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {

            }

        }
    }

    @Override
    public void onClick(View v) {
        String  oldpassword = edttxtOldPassword.getText().toString();
        String  Newpassword = edttxtNewpassword.getText().toString();
        String  Confirmpassword = edttxtConfirmPassword.getText().toString();
        // Same text as Newpassword, kept in a field so LoadUpdatePassword can read it after
        // onClick returns.
        NewpasswordToUpdate = edttxtNewpassword.getText().toString();

        // Example: stored "abc", old "abc", new "x1", confirm "x1" starts the request; with
        // confirm "x2" only the mismatch toast is shown and nothing is sent.
        if(OldpasswordPrevious.equals(oldpassword))
        {
            if(Newpassword.equals(Confirmpassword))
            { LoadUpdatePassword js = new LoadUpdatePassword();
                js.execute("");}
            else
            {
                Toast.makeText(getActivity(),"New password and confirm password doesnt Match",Toast.LENGTH_LONG).show();
            }
        }
        else
        {
           Toast.makeText(getActivity(),"Old Password is incorrect",Toast.LENGTH_LONG).show();
        }




    }
}
