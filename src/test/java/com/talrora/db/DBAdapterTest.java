package com.talrora.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talrora.service.ServiceImpl;
import com.talrora.test.AppTestCase;
import com.talrora.vo.LoginRequest;
import com.talrora.vo.LoginResponse;
import com.talrora.vo.MasterDataPropertyValues;
import com.talrora.vo.MasterDataResponse;
import com.talrora.vo.UserProfileDetails;

import org.junit.Test;

import java.util.List;

public class DBAdapterTest extends AppTestCase {

	@Test
	public void loginRowIsSavedAndReadBack() throws Exception {
		LoginRequest request = loginRequest(newMember("Secret#1"), "Secret#1");
		LoginResponse login = new ServiceImpl(app()).login(request);

		DBAdapter adapter = new DBAdapter(app());
		adapter.saveLoginDetails(login);
		LoginResponse row = adapter.getLoginDetails(login.userName);
		assertEquals(login.userName, row.userName);
		assertEquals(login.userChatId, row.userChatId);
		assertEquals(request.password, row.password);
		assertEquals(login.avatarImageId, row.avatarImageId);

		// One login row at a time: the next sign-in replaces it.
		LoginResponse other = new LoginResponse();
		other.userName = "other@peers.example";
		adapter.saveLoginDetails(other);
		assertNull(adapter.getLoginDetails(login.userName));
		assertEquals("other@peers.example", adapter.getLoginDetails().userName);
	}

	@Test
	public void masterDataIsSavedAndLookedUpByType() throws Exception {
		MasterDataResponse masterData = new ServiceImpl(app()).getMasterData();
		DBAdapter adapter = new DBAdapter(app());
		adapter.saveMasterData(masterData);

		List<MasterDataPropertyValues> avatars = masterData.properties.avatarImg;
		List<UserProfileDetails.Properties> saved = adapter.getTypeMasterData("13");
		assertEquals(avatars.size(), saved.size());
		MasterDataPropertyValues avatar = avatars.get(1);
		assertEquals(avatar.value, adapter.getMasterDataTypeValue("13", avatar.id));
		UserProfileDetails.Properties defaultAvatar = adapter.getDefaultAvatar();
		assertNotNull(defaultAvatar);
		assertEquals(adapter.getMasterDataTypeValue("13", defaultAvatar.id), defaultAvatar.value);

		// Saving again replaces the rows instead of adding to them.
		adapter.saveMasterData(masterData);
		assertEquals(avatars.size(), adapter.getTypeMasterData("13").size());
	}
}
