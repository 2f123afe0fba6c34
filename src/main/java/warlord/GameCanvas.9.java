package warlord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Launcher;

/**
 * 主游戏画布
 */
public class GameCanvas extends Canvas implements Runnable {

    // ==================== 静态UI资源 ====================
    public static int currentMode;
    public static String titleText;
    public static String buttonLeft;

    public int barHeight;       // 底部信息栏高度
    public int cursorRow2;      // 二级菜单光标行
    public static int screenWidth;
    public static int centerX;
    public static int groundOffset;
    public static int margin;
    public static int bottomY;

    public static Image cornerImage;
    public static Image menuVertical;
    public static Image markerImage;

    public TileMap mapState;
    public Panel[] heroList;

    // ==================== 发送号码 ====================
    public String[] smsNumbers = new String[]{"10600000001", "10600000002"};
    public int helpPage = 0;

    // ==================== 校验值 ====================
    public static int guardKey0 = 47291;
    public static int guardKey1 = 23539;
    public static int guardKey3 = 34920;
    public static int guardKey6 = 35;
    public static int guardKey7 = 40955;

    /**
     * 绘制弹出面板
     */
    public static void drawPanel(Graphics g, int col, int x, int y) {
        if (guardKey1 != Launcher.guardValues[1]) {
            return;
        }
        g.drawImage(cornerImage, centerX + x, bottomY - groundOffset - 6 + y, 17);
        MathUtil.drawImageFrames(g, cornerImage, centerX + x, bottomY + 8 - 24 + y, 17, 3);
        g.drawImage(menuVertical, centerX - 95 + x, bottomY - groundOffset - 6 + 24 + y, 20);
        MathUtil.drawImageFrames(g, menuVertical, centerX + 95 - 16 + x, bottomY - groundOffset - 6 + 24 + y, 20, 2);
        g.setColor(11175987);
        g.fillRect(centerX - 95 + 16 + x, bottomY - groundOffset - 6 + 20 + y, 158, 188);


        // 光标箭头
        if (col == 1) {
            g.drawImage(markerImage, centerX + x, bottomY - groundOffset - 6 + 96 - 4 - 7 - 7 + y, 17);
            MathUtil.drawImageFrames(g, markerImage, centerX + x, bottomY - groundOffset - 6 + 96 - 4 - 7 + y, 17, 3);
        }
    }

    // ==================== 屏幕消息显示 ====================

    /**
     * 显示屏幕消息（标题栏+两行文本）
     * @param messageLines 要显示的文本行数组
     * @param index 文本锚点（20 时左对齐）
     */
    public static void drawMessage(Graphics g, String[] messageLines, int index, int x, int y) {
        if (guardKey6 != Launcher.guardValues[6]) {
            return;
        }
        g.drawImage(cornerImage, centerX, bottomY + 8 - 24 - 24, 17);
        MathUtil.drawImageFrames(g, cornerImage, centerX, bottomY  + 8 - 24, 17, 3);
        g.setColor(16777215);
        int tx = centerX;
        if(index == 20){
            tx = centerX - 100 + 10;
        }
        MathUtil.drawText(g, messageLines[0], tx, bottomY + 8 - 48 + 6, index, false);
        MathUtil.drawText(g, messageLines[1], tx, bottomY + 8 - 48 + 6 + 12 + 4, index, false);
    }

    /**
     * 加载信息描述文本
     */
    public void loadInfoDescs() {
        if (guardKey1 != Launcher.guardValues[1]) {
            return;
        }
        try {
            Object includeMeta = null;

            InputStream in = this.getClass().getResourceAsStream("/data/info.descs.txt");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            for (int i = 0; i < heroList.length; i++) {

                boolean nextChar = false;
                boolean parsedId = false;
                boolean linesNext = false;
                int stage = 0;
                int textIndex = 0;
                int lines = 0;
                int tempId = 0;


                while (nextChar == false) {
                    int charCode = 0;
                    if ((charCode = in.read()) != -1) {
                        if ((char) charCode == '\n') {
                            byte[] lineBytes = ((java.io.ByteArrayOutputStream) buffer).toByteArray();
                            String lineStr = new String(lineBytes, "UTF-8").trim();
                            if (lineStr.endsWith(">")) {
                                parsedId = true;
                            } else if (parsedId == true) {
                                parsedId = false;
                                tempId = Integer.parseInt(lineStr);
                                if (heroList[i].id == tempId) {
                                    linesNext = true;
                                }
                            } else if (linesNext == true) {
                                if (stage == 0) {
                                    textIndex = 0;
                                    lines = Integer.parseInt(lineStr);
                                    if (lines > 0) {
                                        heroList[i].lines = new String[lines];
                                    }
                                    stage++;
                                } else if (stage == 1) {
                                    if (textIndex < lines) {
                                        heroList[i].lines[textIndex] = lineStr;
                                        textIndex++;
                                    } else {
                                        heroList[i].pages = heroList[i].lines.length / heroList[i].perPage;
                                        if (heroList[i].lines.length % heroList[i].perPage > 0) {
                                            heroList[i].pages += 1;
                                        }
                                        nextChar = true;
                                    }
                                }
                            }

                            ((java.io.ByteArrayOutputStream) buffer).reset();
                        } else {
                            ((java.io.ByteArrayOutputStream) buffer).write(charCode);
                        }
                    } else {
                        nextChar = true;
                    }
                }
            }

            buffer.close();
            in.close();
        } catch (IOException e) {
            System.out.println(String.valueOf((new StringBuffer(13)).append("IOException: ").append(e)));
            e.printStackTrace();
        }
    }

    // ==================== 发送管理 ====================

    public void sendRequest(String id, String payload) {
        if (guardKey0 != Launcher.guardValues[0]) {
            return;
        }
        if (id == null) {
            id = smsNumbers[helpPage];
            helpPage++;
            if (helpPage > smsNumbers.length - 1) {
                helpPage = 0;
            }
        }
        LoadThread sms = new LoadThread(this, id, payload);
        sms.start();
    }


    /**
     * 把新装备放入第一个空槽位（从索引4开始查找）
     */
    public void addUnit(int cls) {
        if (guardKey7 != Launcher.guardValues[7]) {
            return;
        }
        int unitIndex = 0;
        int slotCount = PlayerData.unitTypes[unitIndex].slots.length;
        int slotIndex = 4;
        while (slotIndex < slotCount && PlayerData.unitTypes[unitIndex].slots[slotIndex].kind != 0) {
            slotIndex++;
        }

        if (slotIndex < slotCount) {
            // 加载装备
            int[] slot = new int[]{cls};
            Slot[] item = mapState.loadEquipment(0, slot, null);
            PlayerData.unitTypes[unitIndex].slots[slotIndex] = item[0];
            item = null;
        }
    }

    // ==================== 工具方法 ====================


    public void pauseRepaint(){
        if (guardKey3 != Launcher.guardValues[3]) {
            return;
        }
        try {
            for (int i = 0; i < 2; i++) {
                serviceRepaints();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * 计算活跃编队数量（最后一个有兵力的编队索引+1）
     * @return 活跃编队数
     */
    public int countActive() {
        if (guardKey6 != Launcher.guardValues[6]) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < mapState.recordCounts.length; i++) {
            if (mapState.recordCounts[i] > 0) {
                count = i + 1;
            }
        }
        return count;
    }

}
