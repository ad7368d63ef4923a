package unnamed;

// The game's text, one table of lines per id; '$' breaks a line in dialogs.
public final class TextTable {
    // words that drawHighlightedText shows in the highlight colour
    public static String[] names = { "Tần", "Sở", "Hàn", "Triệu", "Ngụy", "Yên", "Tề" };

    private static String[][] tables = new String[100][];

    static {
        tables[16] = new String[] { "Thất Hùng Tranh Bá", "OK", "Trở lại", "Thoát" };
        tables[19] = new String[] { "Trợ giúp$Dùng phím mũi tên để di chuyển, phím giữa để chọn.", "Kỷ lục$1$2$3$4$5$6$7", "Trò chơi mới" };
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
