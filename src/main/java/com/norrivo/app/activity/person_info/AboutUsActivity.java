/*
 * Shows a fixed about-page text in one TextView and reports this screen to the Umeng analytics
 * agent. onCreate sets the layout, back button and title, then fills the text through initView;
 * onResume and onPause bracket the page with start and end calls.
 */
package com.norrivo.app.activity.person_info;

import android.os.Bundle;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends GeneralActivity {
    private TextView aboutUsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setBack();
        setTitle(getString(R.string.title_about_us));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name "AboutUs" must match the one given to onPageEnd in onPause so the start
        // and end pair up.
        MobclickAgent.onPageStart("AboutUs");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutUs");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        aboutUsTv = (TextView) findViewById(R.id.about_us_tv);

        // The paragraphs are hard-coded here rather than read from resources, so editing the copy
        // means editing this method.
        StringBuilder sb = new StringBuilder();
        sb.append("\t\t欢迎使用帮助万千家庭成功好孕的爱丁备孕APP。");
        // Each paragraph starts with two tabs as an indent and is followed by a blank line.
        sb.append("\n \n");
        sb.append("\t\t作为专业的备孕助孕工具，爱丁备孕APP不仅提供了智能的备孕数据记录与分析功能，更是业内唯一拥有专属医疗团队的备孕应用，为每一位用户提供全程专业备孕辅导。爱丁的医生由十年以上从业经历的爱丁妇产科医生和生殖内分泌专家组成，通过在线答疑让用户及时获得医疗服务，真正做到“可随身携带的私人备孕专家”。");
        sb.append("\n \n");
        sb.append("\t\t除了互联网服务，位于上海静安寺的爱丁医学中心也提供了极致的线下诊疗体验。致力为于所有想要宝宝的女性提供一站式、个体化、全过程的服务，无缝对接全球范围内最先进的技术资源。");
        sb.append("\n \n");
        sb.append("\t\t我们深刻理解你企盼新生命到来的渴望；");
        sb.append("\n \n");
        sb.append("\t\t我们追求世界顶级的医疗质量和患者极致的医疗体验，让医疗成为享受；");
        sb.append("\n \n");
        sb.append("\t\t我们相信互联网的力量，我们用互联网思维去改造传统的医疗服务；");
        sb.append("\n \n");
        sb.append("\t\t我们希望，爱丁的所有用户都能感受到新生命萌芽时无上的喜悦。");

        aboutUsTv.setText(sb.toString());
    }
}
