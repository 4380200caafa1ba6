/*
 * Signs a user in by sending the username and password to a login web service. For a student
 * account, it stores the returned profile in the "MyPrefs" shared preferences and then opens
 * MainActivity. onClick validates both fields and, when both are non-empty, starts LoadJS. LoadJS
 * fetches the response in the background, strips an XML envelope to leave a JSON array, and reads
 * its first object. The preference keys written here are the same literals that LeaveRequest and
 * Messages read back, for example "idKey" and "SessionKey".
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences sharedpreferences;
    String password;
    Button btn;
    EditText editText1, editText2;
    JSONObject jobj;
    ProgressBar webservicePG;
    JsonParser jsonparser;
    /**
     * The file name and keys below are matched by string literals on other screens, so changing a
     * value here breaks those reads.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String Name = "nameKey";
    public static final String idKeyp = "idKey";
    public static final String ClassKeyp = "ClassKey";
    public static final String SessionKeyp = "SessionKey";
    public static final String PasswordKeyp = "PasswordKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        editText1 = (EditText) findViewById(R.id.etusername);
        editText2 = (EditText) findViewById(R.id.etpassword);
        webservicePG = (ProgressBar) findViewById(R.id.progressBar1);
        btn = (Button) findViewById(R.id.btlogin);
        btn.setOnClickListener(this);
    }


    public void onClick(View v) {
        String Username = editText1.getText().toString();
        password = editText2.getText().toString();
        // The two checks are independent, so leaving both fields empty shows two toasts.
        if (Username.equals("")) {
            Toast.makeText(this, "Please Enter Username" + Username, Toast.LENGTH_LONG).show();
        }
        if (password.equals("")) {
            Toast.makeText(this, "Please Enter Password", Toast.LENGTH_LONG).show();
        }
        if (!Username.equals("") && !password.equals("")) {
            // A new task is created for each tap, because an AsyncTask instance can only be
            // executed once.
            jsonparser = new JsonParser();
            jobj = new JSONObject();
            LoadJS js = new LoadJS();
            js.execute("");
        }
    }


    private class LoadJS extends AsyncTask<String, String, String> {

        /**
         * These initializers run when the task is constructed on the UI thread, so they capture
         * the field text as it was at the moment of the tap.
         */
        String Username = editText1.getText().toString();
        String password = editText2.getText().toString();
        String resultedData=null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both credentials are URL-encoded as UTF-8 before being placed in the query
                // string.
                String h = "http://school-portal.example/service.asmx/Login?username=" + URLEncoder.encode(Username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
                resultedData = jsonparser.getJSON(h);

            }catch (Exception e){
                // This text is not JSON, so parsing in onPostExecute throws and the catch shows
                // this text to the user.
                resultedData="There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        @Override
        protected void onPreExecute() {
            webservicePG.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String r) {
            try{
                webservicePG.setVisibility(View.INVISIBLE);
                // The XML declaration and the string wrapper are replaced with spaces, leaving
                // only the JSON array text. For example, an XML declaration plus a string element
                // around [{"Name":...}] becomes "  [{"Name":...}] ", which JSONArray accepts.
                String jsonString = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // Only element 0 is read; a missing key or an empty array throws, which lands in
                // the catch as "Invalid credentials".
                String result = ja.getJSONObject(0).getString("Name");
                String id = ja.getJSONObject(0).getString("id");
                String Class = ja.getJSONObject(0).getString("class");
                String roleNew = ja.getJSONObject(0).getString("role");
                String Sessionsharenew = ja.getJSONObject(0).getString("session");
                // Any role other than "Student" leaves the user on this screen with no message.
                if (roleNew.equals("Student")) {
                    sharedpreferences = getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(Name, result);
                    editor.putString(idKeyp, id);
                    editor.putString(ClassKeyp, Class);

                    editor.putString(SessionKeyp, Sessionsharenew);
                    editor.putString(PasswordKeyp, password);
                    // commit writes synchronously, so the values are already stored before
                    // MainActivity starts and reads them.
                    editor.commit(); // commit changes
                    // finish removes the login screen, so Back from MainActivity does not return
                    // here.
                    finish();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                }
            }catch(Exception e){
                // The fixed error text is shown as is; every other parse or key failure is
                // reported as invalid credentials.
                Toast.makeText(LoginActivity.this, resultedData.equals("There's an error, that's all I know right now.. :(") ? resultedData : "Invalid credentials", Toast.LENGTH_LONG).show();
            }
        }
    } //End Load JS Class
}
