/*
 * Shows account rows as key/value pairs in a RecyclerView and turns a tap on a row into a Firebase
 * Auth action chosen by the row's key text. onCreateViewHolder inflates item_account into an
 * AccountViewHolder, and onBindViewHolder fills its two TextViews from the AccountItem at that
 * position. The click listener handles three keys: signing out, sending a password reset email to
 * the current user's address, and resending the verification email. Each result is reported with a
 * long toast.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.talterio.encore.R;

import models.AccountItem;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter {
    /**
     * Raw list read by position, so every element must be an AccountItem or binding throws
     * ClassCastException.
     */
    private List items;

    public AccountAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AccountViewHolder instances.
        final AccountAdapter.AccountViewHolder viewHolder = (AccountAdapter.AccountViewHolder) holder;
        final AccountItem item = (AccountItem) items.get(position);
        viewHolder.keyView.setText(item.getKey());
        viewHolder.valueView.setText(item.getValue());

        // A fresh listener is set on every bind, so a recycled row drops the listener of the item
        // it showed before and acts on this position's item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICK ACCOUNT -", item.getKey());

                // Matching uses the exact key text. A key that matches no case is only logged, and
                // a null key makes the string switch throw NullPointerException.
                switch (item.getKey()) {
                    case "登出": // Logout
                        FirebaseAuth.getInstance().signOut();
                        Toast.makeText(viewHolder.itemView.getContext(), "已成功登出", Toast.LENGTH_LONG).show();
                        break;
                    case "重設密碼": // Reset Password
                        // The request needs both a signed-in user and a non-null email. Without
                        // either, no request is made and the same failure toast as a failed send
                        // is shown.
                        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getEmail() != null) {
                            FirebaseAuth.getInstance().sendPasswordResetEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // Runs once the asynchronous request finishes.
                                    if (task.isSuccessful()) {
                                        Toast.makeText(viewHolder.itemView.getContext(), "重設密碼電郵已發出。", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(viewHolder.itemView.getContext(), "操作失敗，請聯絡support@mail.example查詢", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(viewHolder.itemView.getContext(), "操作失敗，請聯絡support@mail.example查詢", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "重新發送驗證電郵": // Resend verification email
                        // Without a signed-in user nothing is sent and the failure title is shown.
                        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                            Toast.makeText(viewHolder.itemView.getContext(), R.string.title_resendEmail_failure, Toast.LENGTH_LONG).show();
                            break;
                        }
                        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Context context = viewHolder.itemView.getContext();
                                // On success, the success string gets a suffix asking the user to
                                // sign in again. On failure, the same failure title as the
                                // signed-out case is shown.
                                String message = task.isSuccessful() ? context.getResources().getString(R.string.msg_resendEmail_success) + "，請重新登入。" : context.getResources().getString(R.string.title_resendEmail_failure);
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false);
        return new AccountViewHolder(view);
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;

        public AccountViewHolder(View view) {
            super(view);
            keyView = view.findViewById(R.id.key);
            valueView = view.findViewById(R.id.value);
        }
    }
}
