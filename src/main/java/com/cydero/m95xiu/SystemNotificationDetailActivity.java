/*
 * Shows one notification passed in the launching intent as a Serializable under the key
 * "EXTAR_SYSTEM_NOTIFICATION". With no extras at all the screen finishes at once. With extras but
 * no bean it stays open with the unfilled layout. Title, time and description fall back to empty
 * text when null, and the picture URL goes to ImageLoader together with img_user_icon.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.NotificationBean;

public class SystemNotificationDetailActivity  extends BaseActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        pageName = "系统消息详情";
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_system_notification_detail );


        Bundle bundle = getIntent().getExtras();
        if(bundle==null){
            // The return stops onCreate here, so nothing below touches the intent data after
            // finish().
            finish();
            return;
        }

        NotificationBean notificationBean = (NotificationBean) bundle.getSerializable("EXTAR_SYSTEM_NOTIFICATION");
        if(notificationBean!=null) {
            new TitleBar( this ).setTitles( "系统消息", "消息详情" );
            TextView tv_title = (TextView) findViewById( R.id.tv_notificaton_title );
            TextView tv_time = (TextView) findViewById( R.id.tv_time );
            ImageView iv = (ImageView) findViewById( R.id.iv_notification );
            TextView tv_content = (TextView) findViewById( R.id.tv_notification_content );
            // Each text field is replaced by "" when null, so setText never receives null.
            tv_title.setText( notificationBean.getNotificationTitle() == null ? "" : notificationBean
                    .getNotificationTitle() );
            tv_time.setText( notificationBean.getNotificationTime() == null ? "" : notificationBean
                    .getNotificationTime() );
            ImageLoader.loadImage( SystemNotificationDetailActivity.this, notificationBean.getNotificationPictureUrl() ,
                    iv, R.drawable.img_user_icon);
            tv_content.setText(notificationBean.getNotificationDescription()==null?"":
                    notificationBean.getNotificationDescription());

        }


    }

}
