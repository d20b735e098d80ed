/*
 * Screen with a password field and a join button. A click trims the typed text and, when it is
 * non-empty, passes it together with the identity taken from the launching intent to
 * StartClassRoom.joinClassRoom.
 */
package com.ralvario.modulesetting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvario.modulebase.ui.base.BaseActivity;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.modulesetting.R;

/**
 * The setting/join_room screen: joins the room whose password the user types, as the user the
 * extras name (userId as text, fullName, avatarUrl).
 */
public class JoinRoomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_join_room);
        EditText editRoomPwd = findViewById(R.id.edit_room_pwd);
        findViewById(R.id.btn_join_room).setOnClickListener(v -> joinRoom(editRoomPwd.getText().toString().trim()));
    }

    private void joinRoom(String roomPwd) {
        // The check runs on the trimmed text, so a password of only spaces also gets the "class
        // password is empty" toast and no join starts.
        if (roomPwd.isEmpty()) {
            Toast.makeText(this, "课堂密码为空！", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = getIntent();
        // userId must arrive as a string extra holding a decimal integer; parseInt throws on a
        // missing or non-numeric value.
        new StartClassRoom().joinClassRoom(Integer.parseInt(intent.getStringExtra("userId")),
                intent.getStringExtra("fullName"), intent.getStringExtra("avatarUrl"), roomPwd, this);
    }

    @Override
    public String returnToolBarTitle() {
        return getString(R.string.setting_join_room);
    }
}
