/*
 * Finds the profile header views in a root view and fills them from a User: a blurred background
 * and a picture loaded with Picasso, a formatted full name and a masked phone number. Each view is
 * optional, so a layout lacking an id simply skips that part.
 */
package com.garvetia.views.profile;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.utils.BlurTransformation;
import com.garvetia.utils.MaskUtils;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

class UserViewHolder {

    private final ImageView backgroundView;
    private final BezelImageView pictureView;
    private final TextView nameView;
    private final EditText phoneView;
    private TextWatcher maskPhone;

    public UserViewHolder(View rootView) {
        backgroundView = (ImageView) rootView.findViewById(R.id.background_parse_image_view);
        pictureView = (BezelImageView) rootView.findViewById(R.id.picture_parse_image_view);
        nameView = (TextView) rootView.findViewById(R.id.name_text_view);
        phoneView = (EditText) rootView.findViewById(R.id.phone_text_view);

        // The watcher is built from two phone patterns that differ by one digit slot, and it is
        // attached only when the phone field exists.
        maskPhone = MaskUtils.insert("(##) ####-####", "(##) #####-####", phoneView);
        if (phoneView != null) phoneView.addTextChangedListener(maskPhone);
    }

    public void updateView(Context context, User user) {
        // One picture drives both image views; when it is null, both fall back to the ph_user
        // drawable.
        ParseFile profilePicture = user.getProfilePicture();

        if (backgroundView != null) {
            if (profilePicture != null) {
                // The placeholder shows while the remote image loads, and the background image
                // also passes through BlurTransformation.
                Picasso.with(context)
                        .load(profilePicture.getUrl())
                        .transform(new BlurTransformation(context, 16))
                        .placeholder(R.drawable.ph_user)
                        .into(backgroundView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ph_user)
                        .transform(new BlurTransformation(context, 16))
                        .into(backgroundView);
            }
        }

        if (pictureView != null) {
            if (profilePicture != null) {
                Picasso.with(context)
                        .load(profilePicture.getUrl())
                        .placeholder(R.drawable.ph_user)
                        .into(pictureView);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ph_user)
                        .into(pictureView);
            }
        }

        if (nameView != null) {
            // The first and last names fill the format arguments of the full_name string resource.
            nameView.setText(context.getString(R.string.full_name,
                    user.getFirstName(),
                    user.getLastName()));
        }
        
        if (phoneView != null) {
            // Shown only for a non-empty stored number; an empty string, for example, hides the
            // field. Setting the text also passes through the attached mask watcher.
            if (user.hasPhoneNumber() && !user.getUserPhoneNumber().equals("")) {
                phoneView.setText(user.getUserPhoneNumber());
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }
        }
    }
}
