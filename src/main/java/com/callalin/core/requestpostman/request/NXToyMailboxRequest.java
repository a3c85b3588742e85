package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * Mailbox 관련 Request 클래스
 * <p>
 * Message 의 헤더는 모두 동일하다.
 *
 */
public class NXToyMailboxRequest extends NXToyRequest { // NX.ToyMailboxRequest

    /**
     * Base path for the mailbox APIs; subclasses append their own endpoint.
     */
    public static final String MAILBOX_API_PATH = "/api/sdk/v1/";
    private static final String MAILBOX_API_VERSION = "v1";

    /**
     * <p>
     * Message 의 body 는 binary data 로 대체토록 한다.
     */
    public NXToyMailboxRequest( ) {
        super();
        // 실제 사용 시 path 는 상속받는 클래스의 API 를 사용하면 된다.
        NXPApplicationConfigInterface.ServerURL serverURL =
                NXPApplicationConfigManager.getInstance()
                        .getServerURL( NXPApplicationConfigInterface.ServerType.Mailbox );
        // Only the host from the mailbox server config is set here; the path comes from the
        // subclass.
        super.setHttpURLWithoutPath( serverURL.getUrl() );
        Map< String, String > header = new ArrayMap<>(  );
        header.put( "Content-Type", "application/json" );
        super.putMessageHeader( header );
    }

    protected void setMessageBody ( Map< String, Object > body ) {
        String jsonString = NXJsonUtil.toJsonString( body );
        // The body is JSON to match the Content-Type header. getBytes() uses the default charset,
        // which is UTF-8 on Android.
        super.setMessageBody( jsonString.getBytes() ) ;
    }
}
