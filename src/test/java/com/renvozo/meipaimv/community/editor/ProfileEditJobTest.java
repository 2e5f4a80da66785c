package com.renvozo.meipaimv.community.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.user.usercenter.UserCenterActivity;

import start.JobTest;

/** The user centre and profile editing, place through ChooseCityActivity, the avatar. */
public class ProfileEditJobTest extends JobTest {

    /**
     * Reads the screen once and checks every text against it, with the whole screen in the failure
     * message.
     */
    private void assertShown(String... texts) {
        String screen = device.screen();
        for (String text : texts) {
            assertTrue(text + " not in:\n" + screen, screen.contains(text));
        }
    }

    /**
     * Signs in, then opens user 1's homepage and its edit button. The class check stops the test
     * here if the tap led anywhere but the editor.
     */
    private void openEditor() throws Exception {
        signIn();
        act("open mtmv://user?id=1", "wait 1500", "tap tv_home_page_edit", "wait 500");
        assertEquals(UserInfoEditActivity.class, device.top().getClass());
    }

    @Test
    public void userCentreLeadsToTheEditorWhoseChangesTheStandInStores() throws Exception {
        signIn();
        act("tap iv_main_user_avatar", "wait 800");
        assertEquals(UserCenterActivity.class, device.top().getClass());
        assertShown("[menu_user_name_view] Mia Chen", "[countOfVideos] 2", "[countOfAttentions] 2", "[countOfFans] 1240");
        act("tap menu_user_name_view", "wait 1500", "tap tv_home_page_edit", "wait 500");
        assertShown("[user_sex_text_view] Female", "[user_location_text_view] China Beijing Dongcheng");
        act("tap layout_user_location", "tap Brazil"); // a country with no provinces, a province with no cities
        // The trailing newline makes the check match the whole view text, so a leftover province
        // or city name would fail it.
        assertShown("[user_location_text_view] Brazil\n");
        act("tap layout_user_location", "tap Japan", "tap Osaka");
        assertShown("[user_location_text_view] Japan Osaka\n");
        // The word after type names the field, here by the text it shows, and the rest is typed
        // into it: Mia Lee replaces Mia, and the signature row's field gets the text after
        // Filming.
        act("tap layout_user_nickname", "type Mia Mia Lee", "tap OK", "tap layout_user_sex", "tap Male",
                "tap layout_user_location", "tap China", "tap Shanghai", "tap Xuhui",
                "tap layout_user_birthday", "tap 1994", "tap 1995", "tap OK",
                "tap layout_user_signature", "type Filming Night markets and rain.", "tap OK");
        assertShown("[user_nickname_text_view] Mia Lee", "[user_sex_text_view] Male",
                "[user_location_text_view] China Shanghai Xuhui", "[user_birthday_text_view] 1995-05-12");
        act("tap tvw_rightmenu", "wait 1500");
        String me = standIn("/user/show.json?id=1");
        for (String field : new String[]{"\"screen_name\":\"Mia Lee\"", "\"gender\":\"m\"", "\"province\":31", "\"city\":3104",
                "\"birthday\":\"1995-05-12\"", "\"description\":\"Night markets and rain.\""}) {
            assertTrue(me, me.contains(field));
        }
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertShown("[tvw_title] Mia Lee", "[tv_user_signature] Night markets and rain.", "[tv_home_page_profile_label_constellation] Taurus");
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        // The decoded bytes are written to a real file in the app's cache directory, so the pick
        // action can hand its path to the editor.
        File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        }
        openEditor();
        act("tap layout_user_avatar", "tap Choose from album", "pick " + face, "wait 500");
        assertEquals(CropImageActivity.class, device.top().getClass());
        act("tap OK", "tap tvw_rightmenu", "wait 1500");
        assertTrue(standIn("/_stats").contains("\"/user/upload_avatar.json\":1"));
        // The saved avatar must be an http URL ending in /files/up, digits and an extension, the
        // shape the upload produced.
        assertTrue(standIn("/user/show.json?id=1").matches("(?s).*\"avatar\":\"http://[^\"]+/files/up\\d+\\.\\w+\".*"));
    }

    @Test
    public void emptyNicknameIsRefusedAtOnceAndATooLongOneByTheStandIn() throws Exception {
        openEditor();
        act("tap layout_user_nickname", "type Mia", "tap OK");
        assertShown("Nickname cannot be empty", "[user_nickname_text_view] Mia Chen");
        act("tap OK", "type Mia ABCDEFGHIJKLMNOPQRSTU", "tap OK", "tap tvw_rightmenu", "wait 1000");
        assertEquals("Bad parameter: screen_name", ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoEditActivity.class, device.top().getClass());
        assertTrue(standIn("/user/show.json?id=1").contains("\"screen_name\":\"Mia Chen\""));
    }
}
