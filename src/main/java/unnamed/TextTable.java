/*
 * Builds every text table once, in a static initializer, and hands lines out through lookup by
 * table id and line index. Lists of buildings, upgrades, units and general skills are defined
 * once, then spread into several tables: interleaved name and description pairs, name-only lists
 * with message fragments appended, and description-only lists. Advisor dialogs are generated per
 * pair of states by splicing names from the names array into fixed sentences.
 */
package unnamed;

// The game's text, one table of lines per id; '$' breaks a line in dialogs.
public final class TextTable {
    // words that drawHighlightedText shows in the highlight colour
    public static String[] names = { "Tần", "Sở", "Hàn", "Triệu", "Ngụy", "Yên", "Tề" };

    /**
     * 100 slots; the highest id filled is 93, and ids never assigned stay null, which lookup
     * reports as null.
     */
    private static String[][] tables = new String[100][];

    static {
        tables[9] = new String[] { "Năm 260$trước$Công$nguyên.$Bảy nước$giao$tranh.$Phím mềm$trái để$tiếp tục." };
        tables[10] = new String[] { "Hướng dẫn:$học cách$xây dựng và$chiến đấu.$Phím mềm$trái để$bắt đầu." };
        tables[14] = new String[] { "Quân Tần tiến về phía đông...", "Các nước chư hầu lo sợ.", "Dùng mũi tên để di chuyển con trỏ." };
        // The empty strings are placeholders that keep the closing line at its fixed index, so
        // lookup returns "" for them rather than null.
        tables[15] = new String[] { "Chào mừng!$Ta là quân$sư. Chọn$nông dân,$cho đi đốn$gỗ.", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "Giỏi lắm!$Giờ hãy$phá trung$tâm thành$phố địch." };
        tables[16] = new String[] { "Thất Hùng Tranh Bá", "Trò chơi đã lưu", "Tải trò chơi", "Xóa" };
        tables[17] = new String[] { "Trống", "Lưu 1", "Lưu 2", "Lưu 3", "Lưu 4", "Lưu 5", "Lưu 6", "Lưu 7" };
        tables[3] = new String[] { "Giới thiệu$Thất Hùng Tranh Bá$Trò chơi chiến lược$thời gian thực$về bảy nước$thời Chiến Quốc." };
        tables[19] = new String[] { "Trợ giúp$Mũi tên:$di chuyển.$1 3 7 9:$đi chéo.$Phím 5:$chọn,$ra lệnh.$Phím 0:$bản đồ.$Phím *:$quân lính.$Phím #:$xây nhà.$Mềm trái:$menu, có.$Mềm phải:$trở lại.$Nông dân$đốn gỗ,$làm ruộng,$đào quặng.$Lính$đánh địch.$Phá trung$tâm địch$để thắng.$Chúc$may mắn!",
            "Kỷ lục$1$2$3$4$5$6$7$", "Trò chơi mới" };
        tables[20] = new String[] { "Thêm trò chơi?$Nhấn OK để mở$trang trò chơi.", "Thoát trò chơi.$Hẹn gặp lại!" };
        // After a title and an empty line, options come in on/off pairs (music 2/3, build hints
        // 4/5), then difficulty at 6 to 8.
        tables[25] = new String[] { "Cài đặt", "", "Âm nhạc: Bật", "Âm nhạc: Tắt", "Gợi ý xây dựng: Bật", "Gợi ý xây dựng: Tắt",
            "Máy: Dễ", "Máy: Vừa", "Máy: Khó" };
        tables[26] = new String[] { "Thoát trò chơi?" };
        tables[27] = new String[] { "Tạm dừng", "", "Tiếp tục", "Lưu trò chơi", "Cài đặt", "Trợ giúp", "Về menu chính" };
        tables[91] = new String[] { "Bảy nước tranh hùng,", "khói lửa khắp nơi." };
        tables[92] = new String[] { "Vua Tần nuôi chí lớn,", "muốn thống nhất thiên hạ." };
        tables[93] = new String[] { "Cuộc chiến bắt đầu", "từ đây." };
        // The three leading empty strings keep the real messages at indices 3 to 10.
        tables[30] = new String[] { "", "", "", "Thất Hùng", "Cảnh báo! ", "Bị tấn công!", "Chọn mục, OK để thực hiện",
            "Phím 5: chọn", "Phím 0: bản đồ", "Chọn nơi, OK để dùng", "Mục tiêu quá xa" };
        tables[32] = new String[] {
            "$Thời Chiến Quốc,$bảy nước tranh hùng:$Tần, Sở, Hàn, Triệu,$Ngụy, Yên, Tề.",
            "$Chiến tranh liên miên,$dân chúng lầm than.$Ai sẽ thống nhất$thiên hạ?",
            "$Hãy chọn một nước,$xây thành, luyện binh$và chinh phục$sáu nước còn lại." };

        // One announcement per age reached, so the index is the age minus 2 (age 3 reads index 1).
        tables[0] = new String[] { "Thời đại 2$đã đến!$Mở thêm$nhà và$lính mới.",
            "Thời đại 3$đã đến!$Có thể$xây tháp$và luyện$kỵ binh.",
            "Thời đại 4$đã đến!$Quân ta$mạnh nhất.$Hãy thống$nhất thiên$hạ!" };

        // buildings: kind 0..11, 12..15 = tower tiers, 16 = general's mansion (kind 13)
        String[] b = { "Trại lương", "Trại quặng", "Xưởng", "Trạm trinh sát", "Phủ thừa tướng", "Cối xay", "Lò rèn",
            "Trường bắn", "Chuồng ngựa", "Trung tâm thành phố", "Doanh trại", "Ruộng", "Tháp canh", "Tháp đá",
            "Tháp sắt", "Tháp tên lửa", "Phủ tướng quân" };
        // Index k describes building b[k], so both lists must keep the same order and length.
        String[] bd = { "Cất lúa từ ruộng", "Cất gỗ và quặng", "Làm xe công thành", "Luyện thám tử",
            "Nâng cấp luật, tường", "Sản xuất nhanh hơn", "Nâng cấp vũ khí, giáp", "Luyện cung thủ", "Luyện kỵ binh",
            "Lên thời đại mới", "Luyện bộ binh", "Trồng lúa, thêm dân", "Tháp gỗ, bắn tên", "Bền hơn tháp gỗ",
            "Rất bền, bắn mạnh", "Bắn tên lửa", "Mời tướng quân" };
        // Interleaved pairs: name at 2k and description at 2k+1, so the town centre (k = 9) sits
        // at 18 and 19.
        tables[1] = new String[34];
        // 17 names plus two fragments at 17 and 18 that are appended after a building's name in
        // messages.
        tables[6] = new String[19];
        for (int k = 0; k < 17; k++) {
            tables[1][2 * k] = b[k];
            tables[1][2 * k + 1] = bd[k];
            tables[6][k] = b[k];
        }
        // The leading space lets the fragment follow the name directly.
        tables[6][17] = " đã xây xong";
        tables[6][18] = " bị phá hủy";

        // upgrades, in the order of unlockFlags[24 + k]
        String[] u = { "Liềm sắt", "Cày bừa", "Rìu sắc", "Cuốc chim", "Cưa lớn", "Khai mỏ sâu", "Luật pháp",
            "Tường thành", "Cải cách", "Thành đá", "Cối xay nước", "Kiếm sắc", "Giáp da", "Cung cứng", "Giáp sắt",
            "Ngựa chiến", "Cơ khí", "Tháp đá", "Tháp sắt", "Tháp tên lửa", "Khích lệ", "Y thuật", "Hỏa công",
            "Mưa tên", "Thời đại 2", "Thời đại 3", "Thời đại 4" };
        // Kept in step with u so that index k describes upgrade k.
        String[] ud = { "Thu lúa nhanh hơn", "Ruộng cho nhiều lúa", "Đốn gỗ nhanh hơn", "Đào quặng nhanh hơn",
            "Đốn gỗ nhanh hơn nữa", "Đào quặng nhanh hơn nữa", "Toàn quân mạnh hơn", "Thành, tháp bền hơn",
            "Toàn quân mạnh hơn nữa", "Thành, tháp rất bền", "Luyện binh nhanh hơn", "Tăng công toàn quân",
            "Tăng thủ toàn quân", "Tăng công toàn quân", "Tăng thủ toàn quân", "Tăng công toàn quân",
            "Tăng thủ, mở máy bắn đá", "Tháp bền, bắn mạnh", "Tháp rất bền", "Tháp bắn tên lửa",
            "Tướng: tăng công", "Tướng: chữa thương", "Tướng: đốt quân địch", "Tướng: bắn tên rộng",
            "Nhà mới, lính mới", "Xây tháp, luyện kỵ binh", "Quân mạnh nhất" };
        // Same interleaving as buildings: 27 upgrades give 54 slots, name at 2k, description at
        // 2k+1.
        tables[2] = new String[54];
        // Names 0 to 26 with a prefix at 27; its trailing space lets an upgrade name follow it.
        tables[5] = new String[28];
        for (int k = 0; k < 27; k++) {
            tables[2][2 * k] = u[k];
            tables[2][2 * k + 1] = ud[k];
            tables[5][k] = u[k];
        }
        tables[5][27] = "Nâng cấp xong: ";
        // the upgrade box's text per upgrade, and the demolish question
        tables[12] = new String[28];
        // Copies only the 27 descriptions, so index k still matches upgrade k, and slot 27 is left
        // free for the demolish question.
        System.arraycopy(ud, 0, tables[12], 0, 27);
        tables[12][27] = "Hủy diệt của$đơn vị?";

        // units 0..9
        String[] n = { "Nông dân", "Thám tử", "Bộ binh", "Giáp binh", "Cung thủ", "Kỵ binh", "Trinh sát",
            "Xe công thành", "Máy bắn đá", "Tướng quân" };
        // Aligned by index with n.
        String[] nd = { "Làm ruộng, đốn gỗ, xây", "Dò xét quân địch", "Lính đánh gần", "Bộ binh giáp dày",
            "Bắn tên từ xa", "Nhanh, đánh mạnh", "Đi nhanh, nhìn xa", "Phá nhà và tường", "Bắn đá rất xa",
            "Chỉ huy, dùng kỹ năng" };
        // Interleaved name and description pairs, 2 slots per unit for 10 units.
        tables[4] = new String[20];
        // Plain unit names, index equals unit number.
        tables[11] = new String[10];
        // Unit names plus two fragments at 10 and 11 appended after a name, each starting with a
        // space.
        tables[31] = new String[12];
        for (int k = 0; k < 10; k++) {
            tables[4][2 * k] = n[k];
            tables[4][2 * k + 1] = nd[k];
            tables[11][k] = n[k];
            tables[31][k] = n[k];
        }
        tables[31][10] = " đã huấn luyện xong";
        tables[31][11] = " tử trận";

        // One help text per building kind 0 to 13, so the four tower tiers share index 12 and the
        // general's mansion uses 13.
        tables[7] = new String[] { "Trại lương$cất lúa.$Hãy xây$gần ruộng.", "Trại quặng$cất gỗ và$quặng. Xây$gần rừng$và mỏ.",
            "Xưởng làm$xe công$thành, phá$nhà địch.", "Trạm trinh$sát huấn$luyện thám$tử để dò$xét địch.",
            "Phủ thừa$tướng nâng$cấp luật$pháp và$tường$thành.", "Cối xay$giúp sản$xuất nhanh$hơn.",
            "Lò rèn$nâng cấp$vũ khí và$áo giáp.", "Trường bắn$huấn luyện$cung thủ.", "Chuồng$ngựa huấn$luyện kỵ$binh.",
            "Trung tâm$thành phố$giúp lên$thời đại.$Mất nó là$thua!", "Doanh trại$huấn luyện$bộ binh và$giáp binh.",
            "Ruộng cho$lương thực$và nông$dân mới.", "Tháp canh$tự bắn$địch đến$gần.",
            "Phủ tướng$quân mời$tướng và$học kỹ$năng mới." };

        // general skills: 0 attack bonus, 1 heal, 2 fire, 3 arrow rain; names per state
        String[] sk = { "Hổ lang", "Quân y", "Hỏa công", "Nỏ Tần", "Cổ vũ", "Thảo dược", "Lửa rừng", "Mưa tên",
            "Kiếm Hàn", "Y thuật", "Hỏa tiễn", "Cường nỏ", "Kỵ xạ", "Dưỡng binh", "Hỏa công", "Mưa tên",
            "Võ tốt", "Y thuật", "Đốt trại", "Loạn tiễn", "Tử sĩ", "Dưỡng thương", "Hỏa công", "Mưa tên",
            "Kỹ kích", "Y thuật", "Hỏa ngưu", "Mưa tên" };
        // Only four descriptions, one per skill kind, shared by all states.
        String[] sd = { "Tăng công quân gần tướng", "Chữa thương quân gần tướng", "Đốt quân địch một vùng",
            "Bắn tên khắp một vùng" };
        // 28 names, seven groups of four, each followed by its description; k = 9 gives the name
        // at 18 and the heal description sd[9 % 4] = sd[1] at 19.
        tables[8] = new String[56];
        for (int k = 0; k < 28; k++) {
            tables[8][2 * k] = sk[k];
            tables[8][2 * k + 1] = sd[k % 4];
        }

        tables[22] = new String[] { "Thắng lợi!$Quân địch$đã tan vỡ.", "Thất bại!$Thành ta$đã mất.$Hãy thử$lại.",
            "Giỏi lắm!$Đã xong$hướng dẫn.$Hãy bắt$đầu chinh$chiến.", "Thắng lợi!$Thêm một$nước đã$quy phục.$Tiến lên!",
            "Thất bại!$Quân ta$phải rút.$Hãy chỉnh$đốn và$đánh lại." };
        tables[28] = new String[] { "", "", "", "", "", "Đã lưu$trò chơi.", "Hết chỗ$lưu!" };

        tables[33] = new String[] { "Nước Tần: ", "Ở phía tây hiểm yếu.", "Thương Ưởng cải cách", "khiến Tần giàu mạnh.",
            "Quân Tần dũng mãnh." };
        tables[34] = new String[] { "Nước Sở: ", "Nước lớn phương nam.", "Đất rộng người đông.", "Từng là bá chủ." };
        tables[35] = new String[] { "Nước Hàn: ", "Nước nhỏ ở giữa.", "Nổi tiếng nỏ mạnh.", "Có Hàn Phi tài giỏi." };
        tables[36] = new String[] { "Nước Triệu: ", "Ở phía bắc.", "Kỵ binh rất mạnh.", "Có Liêm Pha, Lý Mục." };
        tables[37] = new String[] { "Nước Ngụy: ", "Giàu mạnh đầu tiên.", "Lý Khôi cải cách.", "Bộ binh thiện chiến." };
        tables[38] = new String[] { "Nước Yên: ", "Ở xa phía đông bắc.", "Đất lạnh, ngựa tốt.", "Nhạc Nghị phá Tề." };
        tables[39] = new String[] { "Nước Tề: ", "Ven biển phía đông.", "Giàu muối và cá.", "Điền Đan phục quốc.",
            "Có Tôn Tẫn mưu giỏi." };
        tables[40] = new String[] { "Nước Tần", "Nước Sở", "Nước Hàn", "Nước Triệu", "Nước Ngụy", "Nước Yên", "Nước Tề" };

        // advisor dialogs: 42 + 7 * me + enemy (campaign), 42 + 8 * me (conquest)
        for (int me = 0; me < 7; me++) {
            // Fills ids 42 to 90, which stays below the id 91 already used for the intro lines.
            for (int e = 0; e < 7; e++) {
                // A state's own id, 42 + 8 * me, equals 42 + 7 * me + me, so conquest text takes
                // the diagonal slot that campaign text skips and the two never overlap.
                if (me == e) {
                    // names is already filled here because its initializer appears before this
                    // static block in the class text.
                    tables[42 + 8 * me] = new String[] {
                        "Bệ hạ!$Nước " + names[me] + "$phải thống$nhất thiên$hạ. Hãy$đánh bại$sáu nước!",
                        "Nông dân$lo lương,$gỗ, quặng.$Tướng quân$dẫn quân$tấn công." };
                } else {
                    // Example: me = 2 facing e = 5 lands at 42 + 14 + 5 = 61, while me = 2 alone
                    // uses 42 + 16 = 58.
                    tables[42 + 7 * me + e] = new String[] {
                        "Bệ hạ!$Quân " + names[e] + "$đang tới.$Hãy xây$nhà, luyện$binh mã.",
                        "Phá trung$tâm nước$" + names[e] + "$để thắng.$Giữ vững$thành ta!" };
                }
            }
        }
    }

    /**
     * No instances; everything is reached through the static table and lookup.
     */
    private TextTable() {
    }

    // line index of table; null past the end of the table
    public static String lookup(int table, int index) {
        // A table id outside 0 to 99 or a negative index is not checked here and raises
        // ArrayIndexOutOfBoundsException.
        String[] lines = tables[table];
        // Covers ids never filled and indices past the last line; callers must handle null, unlike
        // the "" placeholders, which come back as empty text.
        if (lines == null || index >= lines.length) {
            return null;
        }
        return lines[index];
    }
}
