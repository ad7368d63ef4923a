package unnamed;

// The game's text, one table of lines per id; '$' breaks a line in dialogs.
public final class TextTable {
    // words that drawHighlightedText shows in the highlight colour
    public static String[] names = { "Tần", "Sở", "Hàn", "Triệu", "Ngụy", "Yên", "Tề" };

    private static String[][] tables = new String[100][];

    static {
        tables[16] = new String[] { "Thất Hùng Tranh Bá", "OK", "Trở lại", "Thoát" };
        tables[17] = new String[] { "Trống", "Lưu 1", "Lưu 2", "Lưu 3", "Lưu 4", "Lưu 5", "Lưu 6", "Lưu 7" };
        tables[3] = new String[] { "Giới thiệu$Thất Hùng Tranh Bá$Trò chơi chiến lược$thời gian thực$về bảy nước$thời Chiến Quốc." };
        tables[19] = new String[] { "Trợ giúp$Mũi tên:$di chuyển.$1 3 7 9:$đi chéo.$Phím 5:$chọn,$ra lệnh.$Phím 0:$bản đồ.$Phím *:$quân lính.$Phím #:$xây nhà.$Mềm trái:$menu, có.$Mềm phải:$trở lại.$Nông dân$đốn gỗ,$làm ruộng,$đào quặng.$Lính$đánh địch.$Phá trung$tâm địch$để thắng.$Chúc$may mắn!",
            "Kỷ lục$1$2$3$4$5$6$7$", "Trò chơi mới" };
        tables[20] = new String[] { "Thêm trò chơi?$Nhấn OK để mở$trang trò chơi.", "Thoát trò chơi.$Hẹn gặp lại!" };
        tables[25] = new String[] { "Cài đặt", "", "Âm nhạc: Bật", "Âm nhạc: Tắt", "Gợi ý xây dựng: Bật", "Gợi ý xây dựng: Tắt",
            "Máy: Dễ", "Máy: Vừa", "Máy: Khó" };
        tables[26] = new String[] { "Thoát trò chơi?" };
        tables[30] = new String[] { "", "", "", "Thất Hùng" };
        tables[32] = new String[] {
            "$Thời Chiến Quốc,$bảy nước tranh hùng:$Tần, Sở, Hàn, Triệu,$Ngụy, Yên, Tề.",
            "$Chiến tranh liên miên,$dân chúng lầm than.$Ai sẽ thống nhất$thiên hạ?",
            "$Hãy chọn một nước,$xây thành, luyện binh$và chinh phục$sáu nước còn lại." };
    }

    private TextTable() {
    }

    // line index of table; null past the end of the table
    public static String lookup(int table, int index) {
        String[] lines = tables[table];
        if (lines == null || index >= lines.length) {
            return null;
        }
        return lines[index];
    }
}
