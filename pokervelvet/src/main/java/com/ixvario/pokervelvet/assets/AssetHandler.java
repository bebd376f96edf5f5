package com.ixvario.pokervelvet.assets;

import com.ixvario.pokervelvet.common.PokerVelvetConfig;
import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.entity.UserData;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Avatar files (avatar.folder, named <dbId>.jpg) and gift image addresses (gift.store.url)
 */
public class AssetHandler {

	private static Logger trace = LoggerFactory.getLogger(AssetHandler.class);

	private static Path avatarPath(String fileName) {
		return Paths.get(PokerVelvetConfig.getStringValue("avatar.folder"), fileName);
	}

	/**
	 * The user's avatar image, an empty array when the user has none
	 */
	public static byte[] loadAvatarImageToByteArray(UserData userData) throws VelvetPokerException {
		String fileName = userData.getAvatarFileName();
		if (fileName == null || fileName.isEmpty()) {
			return new byte[0];
		}
		try {
			return Files.readAllBytes(avatarPath(fileName));
		} catch (IOException e) {
			throw new VelvetPokerException("Cannot read avatar " + fileName + " of user " + userData.getDbId(), e);
		}
	}

	/**
	 * Stores an image as the user's avatar file <dbId>.jpg
	 */
	public static void storeAvatarImage(long dbId, byte[] image) throws IOException {
		Path path = avatarPath(dbId + ".jpg");
		Files.createDirectories(path.getParent());
		Files.write(path, image);
	}

	/**
	 * Downloads the user's Facebook picture as the avatar file
	 * @return the file name, or null when it failed
	 */
	public static String updateUserAvatarFromFacebook(UserData userData, String userName) {
		String url = MessageFormat.format(PokerVelvetConfig.getStringValue("facebook.picture.url"),
				URLEncoder.encode(userName, StandardCharsets.UTF_8));
		String fileName = userData.getDbId() + ".jpg";
		trace.debug("AssetHandler updateUserAvatarFromFacebook() - url={}, fileName={}", url, fileName);
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(new HttpGet(url))) {
			if (response.getStatusLine().getStatusCode() != 200) {
				trace.error("AssetHandler updateUserAvatarFromFacebook() - answer {}", response.getStatusLine());
				return null;
			}
			storeAvatarImage(userData.getDbId(), EntityUtils.toByteArray(response.getEntity()));
			return fileName;
		} catch (IOException e) {
			trace.error("AssetHandler updateUserAvatarFromFacebook() - download failed", e);
			return null;
		}
	}

	/**
	 * The full address of a gift image in the gift store
	 */
	public static String getGiftFullPath(String imageFileName) {
		return PokerVelvetConfig.getStringValue("gift.store.url") + imageFileName;
	}
}
