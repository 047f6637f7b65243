<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>使用帮助</title>
<style>
body { font-family: sans-serif; font-size: 15px; line-height: 1.6; color: #212121; margin: 12px; }
h2 { font-size: 17px; margin: 16px 0 4px; color: #3F51B5; }
</style>
</head>
<body>
<h2>一、添加遥控器</h2>
<p>在“遥控”页点击右上角的“+”，选择设备类型（空调、电视、机顶盒、相机）和品牌。</p>
<h2>二、配对</h2>
<p>将手机对准设备，逐个试按配对页上的按钮。设备有反应时点击“确定”保存；没有反应时点击“换一个”试下一组遥控码。</p>
<h2>三、使用</h2>
<p>在“遥控”页点击已保存的遥控器即可打开遥控面板。电视和机顶盒面板可上下翻页，也可以切换到手势模式：左右滑动调节音量，上下滑动切换频道。</p>
<h2>四、发射方式</h2>
<p>手机自带红外发射器时直接发射；没有时，请在耳机孔插入音频红外发射头，并调高媒体音量。</p>
<h2>五、管理遥控器</h2>
<p>长按列表中的遥控器可以编辑名称、更换图标或删除。最多可保存 10 个遥控器。</p>
<h2>常见问题</h2>
<p>按键没有反应：请确认手机对准设备、中间没有遮挡，或换一组遥控码重新配对。</p>
</body>
</html>
