/*
 * Holds one entry's display data: a name, an optional image Uri with ready and loaded flags, an
 * avatar index and rating, and a CardLayout instance that each holder creates once.
 */
package app.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;

public class ImageHolder implements ImageManager.OnImageLoadedListener {
	public Uri imageUri = null;
	private Bitmap bitmap = null;
	public int loadedId = -1;
	public String name = "";
	public boolean ready = true;
	public boolean loaded = false;
	public int avatarIndex;
	public long rating;
	public final CardLayout state = new CardLayout();

	public void setAvatarAndRating (final int avatar, final int playerRating) {
		avatarIndex = avatar;
		rating = playerRating;
	}
	
	public void setName(String newName, String game) {
		this.name = newName;
	}
	
	/**
	 * Sets loaded to true whatever the Uri is, while ready ends true only when a Uri is given, so
	 * a null Uri leaves loaded true but ready false.
	 */
	public void setImage(String newName, String game, Uri imageUri) {
		this.ready = true;
		this.name = newName;
		this.imageUri = imageUri;
		loaded = true;
		if (imageUri == null) {
			ready = false;
		}
	}
	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean arg2) {
		
	}	
}
