// Stand-in for the Adobe Creative SDK image editor: the Builder makes the editor intent, which the
// host answers (RESULT_OK with the boolean extra "bitmap-changed").
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;

public class AdobeImageIntent {
    public static class Builder {
        private final Intent intent = new Intent("aviary.intent.action.EDIT");

        public Builder(Context context) {
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withToolList(ToolsFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int n = 0; n < tools.length; n++) {
                names[n] = tools[n].name();
            }
            intent.putExtra("tools-list", names);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
