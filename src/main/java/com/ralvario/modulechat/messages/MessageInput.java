/*
 * Builds a horizontal input row in code: a picture button, a text field that takes the remaining
 * width, and a send button. Clicks are routed to two listeners set after construction. The field
 * is cleared only when the InputListener returns true from onSubmit.
 */
package com.ralvario.modulechat.messages;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Chat input row: a picture button, the text field and a send button. Send hands the text to the
 * InputListener (blank text is not sent) and clears the field when the listener accepts it.
 */
public class MessageInput extends LinearLayout {

    public interface InputListener {
        /** @return true if the message was accepted (the field is then cleared) */
        boolean onSubmit(CharSequence input);
    }

    /**
     * Called when the picture button is tapped; a tap does nothing while no listener is set.
     */
    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private final Button attachmentButton;
    private final EditText messageInput;
    private final Button messageSendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    /**
     * Only the two-argument constructor exists, so the view can be inflated from XML.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        attachmentButton = new Button(context);
        attachmentButton.setText("图片");
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageInput = new EditText(context);
        messageInput.setHint("输入消息");
        messageInput.setSingleLine(true);
        // Zero width with weight 1 lets the field fill the space between the two buttons.
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        messageSendButton = new Button(context);
        messageSendButton.setText("发送");
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        messageSendButton.setOnClickListener(v -> {
            CharSequence input = messageInput.getText();
            // Whitespace-only input is not submitted, but accepted input is passed untrimmed. If
            // the listener is missing or returns false, the text stays in the field.
            if (!TextUtils.isEmpty(input.toString().trim()) && inputListener != null && inputListener.onSubmit(input)) {
                messageInput.setText("");
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    /**
     * These getters expose the child views so callers can restyle them or read the text.
     */
    public EditText getInputEditText() {
        return messageInput;
    }

    public Button getButton() {
        return messageSendButton;
    }

    public Button getAttachmentButton() {
        return attachmentButton;
    }
}
