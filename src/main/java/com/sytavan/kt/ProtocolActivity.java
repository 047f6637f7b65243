package com.sytavan.kt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the service agreement as one block of static text, in the same layout as PolicyActivity.
 */
public class ProtocolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        TextView tv = findViewById(R.id.content);
        // Only the product name at the start follows the app's locale; the rest is fixed Chinese.
        tv.setText("欢迎使用" + getResources().getString(R.string.app_name) + "(下称本产品)。请您在使用前仔细阅读本协议。您开始使用本产品，即表示您已阅读并同意本协议的全部内容。\n" +
                "\n" +
                "\n" +
                "1. 服务内容\n" +
                "\n" +
                "本产品通过手机的红外发射器或音频输出，向空调、电视、机顶盒、相机等设备发送遥控编码，并在手机上保存您添加的遥控器。\n" +
                "\n" +
                "\n" +
                "2. 使用规则\n" +
                "\n" +
                "您应合法使用本产品，不得用本产品干扰他人的设备，也不得用于任何违法用途。\n" +
                "\n" +
                "\n" +
                "3. 遥控编码\n" +
                "\n" +
                "为找到与您的设备相符的编码，本产品可能联网查询编码。设备型号繁多，本产品不保证每台设备都能匹配成功。\n" +
                "\n" +
                "\n" +
                "4. 个人信息\n" +
                "\n" +
                "本产品如何收集和使用您的信息，请阅读《隐私政策》。\n" +
                "\n" +
                "\n" +
                "5. 责任限制\n" +
                "\n" +
                "因设备不支持、网络故障或不可抗力造成遥控失败或服务中断的，本产品不承担责任。\n" +
                "\n" +
                "\n" +
                "6. 协议变更\n" +
                "\n" +
                "本产品可能适时修改本协议，修改后的协议在本产品内公布。您继续使用本产品，即视为接受修改后的协议。\n");
    }
}
