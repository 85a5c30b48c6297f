/*
 * Shows the signed-in user's profile from Firestore and keeps its e-mail-verified flag in step
 * with Firebase Auth. onCreateView builds the views and binds two AccountAdapters to the
 * profileItems and actionItems lists. loadUserProfile then reads the user's document
 * asynchronously, and its callback clears and refills those same lists before notifying the
 * adapters. onResume starts a load whenever the page resumes with a user signed in. It also writes
 * "iv" back when Auth reports the e-mail verified but the last loaded value was false.
 * onCreateView must run before any load, since the callback writes into its views and adapters.
 */
package app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.talterio.encore.R;

import adapters.AccountAdapter;
import models.AccountItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the signed-in user's profile from the "user" document keyed by uid. Profile fields go in
 * profileList and account actions in actionList.
 */
public class AccountFragment extends Fragment {
    FirebaseAuth auth;
    FirebaseFirestore firestore;
    AccountAdapter actionAdapter;
    /**
     * Backing list held by actionAdapter; the load callback changes it in place, so the adapter
     * must keep this same list object.
     */
    List actionItems = new ArrayList<AccountItem>();
    AccountAdapter profileAdapter;
    List profileItems = new ArrayList<AccountItem>();

   ImageView avatarImage;
   TextView userName;
    String email;
    /**
     * Last "iv" value from a completed load; null until a load has found the document, which
     * onResume tests before syncing.
     */
    Boolean emailVerified;
    String[] monthNames = {
            "",
            "一月", "二月",
            "三月", "四月", "五月",
            "六月", "七月", "八月",
            "九月", "十月", "十一月",
            "十二月"
    };
    RecyclerView profileList;
    RecyclerView actionList;

    /**
     * Returns at once when signed out; otherwise starts the read and returns before it completes,
     * with results applied later in the completion listener on the main thread.
     */
    public void loadUserProfile(){
        if (auth.getCurrentUser() == null) return;
        firestore.collection("user").document(auth.getCurrentUser().getUid()).get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(final Task<DocumentSnapshot> task) {
                    // A failed read leaves the profile as it was.
                    if (!task.isSuccessful()) return;
                    DocumentSnapshot document = task.getResult();
                    // A missing document leaves views and lists unchanged. When present, the
                    // avatar comes from "a" with a 300 by 300 size query appended, or a default
                    // image when "a" is exactly the empty string.
                    if (document.exists()) {
                        document.getString("g");

                        // Fall back to a default avatar when none is set
                        ("".equals(document.get("a")) ?
                        com.bumptech.glide.Glide.with(getActivity())
                        .load("https://images.example/default-avatar.png") :
                        com.bumptech.glide.Glide.with(getActivity())
                        .load(document.getString("a")+"?width=300&height=300"))
                        .into(avatarImage);
                        email = document.getString("e");

                        userName.setText(document.getString("n"));


                        // Cleared before refilling so each resume's load replaces the four rows
                        // (fields "g", "e", "n", "mob" in that order) instead of appending
                        // duplicates.
                        profileItems.clear();
                        profileItems.add(new AccountItem("稱呼", document.getString("g")));
                        profileItems.add(new AccountItem("電郵地址", document.getString("e")));
                        profileItems.add(new AccountItem("用戶名稱", document.getString("n")));
                        profileItems.add(new AccountItem("出生月份", document.getString("mob")));
                        profileAdapter.notifyDataSetChanged();

                        // Rebuilt the same way: optional rows for "cl" or "cr" being true and for
                        // "iv" being false, then the final row last. Example: cl false, cr true,
                        // iv false gives three rows: the "cr" row, the resend row, the final row.
                        actionItems.clear();

                        if ((Boolean) document.get("cl")) actionItems.add(new AccountItem("AppleTV帳戶登記", ""));
                        if ((Boolean) document.get("cr")) actionItems.add(new AccountItem("重設密碼", ""));
                        emailVerified = (Boolean) document.get("iv");
                        if (!emailVerified) actionItems.add(new AccountItem("重新發送驗證電郵", ""));
                        actionItems.add(new AccountItem("登出", ""));
                        actionAdapter.notifyDataSetChanged();

                    }
                } });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        super.onCreate(savedInstanceState);
        Log.d("AccountView", "On Create View");

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        avatarImage = (ImageView) view.findViewById(R.id.avatarImage);
        userName = view.findViewById(R.id.userName);
        userName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("ACCOUNT", "ACCOUNT ");

            }
        });


        // The adapter wraps the field list itself, so the clear-and-add in loadUserProfile shows
        // up after notifyDataSetChanged.
        profileAdapter = new AccountAdapter(profileItems);
        profileList = view.findViewById(R.id.listView);
        profileList.setHasFixedSize(true);
        profileList.setAdapter(profileAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        profileList.setLayoutManager(layoutManager);


        actionAdapter = new AccountAdapter(actionItems);
        actionList = view.findViewById(R.id.listView2);
        actionList.setHasFixedSize(true);
        actionList.setAdapter(actionAdapter);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        actionList.setLayoutManager(layoutManager2);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(  "AccountView", "On Resume");



        // auth is set in onCreateView, which the fragment lifecycle runs before onResume.
        if (auth.getCurrentUser() == null) return;
        Log.d("AccountView", "Visible then get Data from Firestore");
        loadUserProfile();

        Log.d("AccountView", "onResume");
        // loadUserProfile is asynchronous, so emailVerified here still holds the value from an
        // earlier completed load; on the first resume it is null and nothing is synced.
        if (emailVerified == null) Log.d("AccountView", "Null");
        else {
            // Sync the verified flag once the account's e-mail has been verified
            if(auth.getCurrentUser().isEmailVerified() && emailVerified==false){
                Log.d("AccountView", "False");
                final Map<String, Object> data = new HashMap<>();
                data.put("iv", true);
                // Merge writes only "iv" and keeps the document's other fields; the write is not
                // awaited, and a later load reads true and drops the resend row.
                firestore.collection("user").document(auth.getCurrentUser().getUid()).set(data, SetOptions.merge());
            }
        }
    }
}
