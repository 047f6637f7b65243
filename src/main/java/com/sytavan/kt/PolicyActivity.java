/*
 * Shows a fixed privacy policy screen. When the activity is created it inflates its layout, finds
 * one text view and fills it with a long Chinese policy text whose opening is the app's name taken
 * from resources. The shown code loads nothing from the network, saves no state and offers no
 * interaction beyond displaying the text.
 */
package com.sytavan.kt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Keeps no fields, so each creation, including one after a configuration change, rebuilds the same
 * text from scratch rather than restoring it.
 */
public class PolicyActivity extends AppCompatActivity {

    /**
     * The order of the steps below matters: base setup, then layout inflation, then view lookup,
     * then filling in the text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the compat base class finishes its own setup before any layout is set
        // on the window.
        super.onCreate(savedInstanceState);
        // Has to come before findViewById, because the view with id content exists only once this
        // layout is inflated; looked up earlier it would be null and setText would throw a
        // NullPointerException.
        setContentView(R.layout.activity_policy);
        // The generic findViewById infers TextView from the assignment, so if the view with this
        // id were some other widget, the cast would fail with a ClassCastException.
        TextView tv = findViewById(R.id.content);
        // Only the leading app name is read from resources, so it can follow the device language,
        // while the whole body is a hard-coded Java literal that stays the same in every locale.
        // Sections are separated by embedded blank lines ("\n" pairs), and the final empty string
        // adds nothing. Editing the policy therefore means editing this expression and rebuilding,
        // not changing a string resource.
        tv.setText(getResources().getString(R.string.app_name)+"(下称本产品)尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确的服务，本产品会按照本隐私权政策的规定使用和披露您的个人信息。但本产品将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本产品不会将这些信息对外披露或向第三方提供。本产品会不时更新本隐私权政策。您在同意本产品服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本产品服务使用协议不可分割的一部分。\n" +
                "\n" +
                "\n" +
                "1. 适用范围\n" +
                "\n" +
                "\n" +
                "a) 在您注册本产品帐号时，您根据本产品要求提供的个人注册信息；\n" +
                "\n" +
                "\n" +
                "b) 我们根据合法、正当、必要的原则，仅收集实现广告服务所必要的信息。 为实现特定广告服务功能，我们需要从App里 收集如下信息，用于以下使用目的。\n" +
                "\n" +
                "1) 粗略位置信息：基站、WIFI的SSID名称。使用目的：广告投放：\n" +
                "2) 设备信息：设备制造商、设备型号、操作系统版本、屏幕分辨率、屏幕方向、屏幕DPI、IP地址、加速度传感器。使用目的：广告投放：\n" +
                "3) 标识符：IMEI、Android_ID。使用目的：广告投放与监测归因\n" +
                "4) 应用信息：宿主应用的包名、版本号，宿主应用的进程名称、运行状态、可疑行为。使用目的：广告投放与反作弊：\n" +
                "5) 使用数据：如产品交互数据、广告数据（如展示、点击、转化广告数据）。使用目的：广告主统计投放结果\n" +
                "6) 诊断数据：如崩溃数据、性能数据。使用目的：最大程度减少App崩溃、确保服务器正常运行、提升可扩展性和性能\n" +
                "详细参考：https://e.qq.com/dev/help_detail.html?cid=2005&pid=5983\n" +
                "\n" +
                "\n" +
                "c) 本产品通过合法途径从商业伙伴处取得的用户个人数据。\n" +
                "\n" +
                "\n" +
                "d) 本产品已接入腾讯旗下优量汇服务，出于为你推荐个性化内容的需要，可能会申请获取手机识别码，如您不需要可以拒绝，不影响您正常使用本产品功能。\n" +
                "\n" +
                "\n" +
                "您了解并同意，以下信息不适用本隐私权政策：\n" +
                "\n" +
                "\n" +
                "a) 您在使用本产品平台提供的搜索服务时输入的关键字信息；\n" +
                "\n" +
                "\n" +
                "b) 本产品收集到的您在本产品发布的有关信息数据，包括但不限于参与活动、成交信息及评价详情；\n" +
                "\n" +
                "\n" +
                "c) 违反法律规定或违反本产品规则行为及本产品已对您采取的措施。\n" +
                "\n" +
                "\n" +
                "2. 信息使用\n" +
                "\n" +
                "\n" +
                "a) 本产品不会向任何无关第三方提供、出售、出租、分享或交易您的个人信息，除非事先得到您的许可，或该第三方和本产品（含本产品关联公司）单独或共同为您提供服务，且在该服务结束后，其将被禁止访问包括其以前能够访问的所有这些资料。\n" +
                "\n" +
                "\n" +
                "b) 本产品亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本产品平台用户如从事上述活动，一经发现，本产品有权立即终止与该用户的服务协议。\n" +
                "\n" +
                "\n" +
                "c) 为服务用户的目的，本产品可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本产品合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n" +
                "\n" +
                "\n" +
                "3. 信息披露 在如下情况下，本产品将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n" +
                "\n" +
                "\n" +
                "a) 经您事先同意，向第三方披露；\n" +
                "\n" +
                "\n" +
                "b) 为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n" +
                "\n" +
                "\n" +
                "c) 根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n" +
                "\n" +
                "\n" +
                "d) 如您出现违反中国有关法律、法规或者本产品服务协议或相关规则的情况，需要向第三方披露；\n" +
                "\n" +
                "\n" +
                "e) 如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方 处理可能的权利纠纷；\n" +
                "\n" +
                "\n" +
                "f) 在本产品平台上创建的某一交易中，如交易任何一方履行或部分履行了交易义务并提出信息披露请求的，本产品有权决定向该用户提供其交易对方的联络方式等必要信息，以促成交易的完成或纠纷的解决。\n" +
                "\n" +
                "\n" +
                "g) 其它本产品根据法律、法规或者网站政策认为合适的披露。\n" +
                "\n" +
                "\n" +
                "4. 信息存储和交换 本产品收集的有关您的信息和资料将保存在本产品及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本产品收集信息和资料所在地的境外并在境外被访问、存储和展示。\n" +
                "\n" +
                "\n" +
                "5. Cookie的使用\n" +
                "\n" +
                "\n" +
                "a) 在您未拒绝接受cookies的情况下，本产品会在您的计算机上设定或取用cookies ，以便您能登录或使用依赖于cookies的本产品平台服务或功能。本产品使用cookies 可为您提供更加周到的个性化服务，包括推广服务。\n" +
                "\n" +
                "\n" +
                "b) 您有权选择接受或拒绝接受cookies。 您可以通过修改浏览器设置的方式拒绝接受cookies。但如果您选择拒绝接受cookies，则您可能 无法登录或使用依赖于cookies的本产品网络服务或功能。\n" +
                "\n" +
                "\n" +
                "c) 通过本产品所设cookies所取得的有关信息，将适用本政策。\n" +
                "\n" +
                "\n" +
                "6. 信息安全\n" +
                "\n" +
                "\n" +
                "a) 本产品帐号均有安全保护功能，请妥善保管您的用户名及密码信息。本产品将通过对用户密码进行加密等安全措施确保您的信息不丢失，不被滥用和变造。尽管有前述安全措施，但同时也请您注意在信息网络上不存在“完善的安全措施”。\n" +
                "\n" +
                "\n" +
                "b) 在使用本产品网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，尤其是本产品用户名及密码发生泄露，请您立即联络本产品客服，以便本产品采取相应措施。\n" +
                "\n" +
                "\n" +
                "");
    }
}
