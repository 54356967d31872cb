/*
 * Sorts integer codes into five fixed groups, 0 to 4, through one static lookup that keeps no
 * state, so it can be called from anywhere at any time. Codes outside every case fall through to
 * -1, including any below 1001 or above 1243.
 */
package sgt.utils.gamemodel;

public class CodeClassifier {
	// Maps a code to its group number; codes not listed give -1.
	public static int classify(int code) {
		// Java rejects duplicate case labels, so each listed code belongs to exactly one group;
		// adding a code that is already listed under another group will not compile.
		switch (code) {
		case 1040:
		case 1055:
		case 1094:
		case 1095:
		case 1096:
		case 1140:
		case 1174:
		case 1177:
		case 1178:
		case 1179:
		case 1224:
			return 0;
		case 1001:
		case 1003:
		case 1004:
		case 1006:
		case 1028:
		case 1029:
		case 1030:
		case 1042:
		case 1043:
		case 1045:
		case 1048:
		case 1050:
		case 1056:
		case 1058:
		case 1064:
		case 1068:
		case 1069:
		case 1070:
		case 1071:
		case 1072:
		case 1074:
		case 1077:
		case 1080:
		case 1081:
		case 1089:
		case 1101:
		case 1103:
		case 1104:
		case 1108:
		case 1109:
		case 1110:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case 1119:
		case 1120:
		case 1121:
		case 1122:
		case 1125:
		case 1126:
		case 1127:
		case 1129:
		case 1131:
		case 1132:
		case 1134:
		case 1135:
		case 1136:
		case 1137:
		case 1138:
		case 1144:
		case 1146:
		case 1149:
		case 1150:
		case 1151:
		case 1152:
		case 1153:
		case 1154:
		case 1165:
		case 1167:
		case 1168:
		case 1169:
		case 1170:
		case 1171:
		case 1172:
		case 1173:
		case 1175:
		case 1180:
		case 1182:
		case 1183:
		case 1184:
		case 1189:
		case 1190:
		case 1192:
		case 1197:
		case 1198:
		case 1201:
		case 1203:
		case 1204:
		case 1205:
		case 1207:
		case 1208:
		case 1211:
		case 1212:
		case 1213:
		case 1215:
		case 1216:
		case 1218:
		case 1219:
		case 1220:
		case 1221:
		case 1222:
		case 1223:
		case 1225:
		case 1226:
		case 1227:
		case 1229:
		case 1230:
		case 1231:
		case 1235:
		case 1236:
		case 1237:
		case 1238:
		case 1239:
		case 1241:
		case 1243:
			return 1;
		case 1009:
		case 1013:
		case 1036:
		case 1082:
		case 1133:
		case 1145:
		case 1193:
		case 1199:
		case 1202:
		case 1210:
		case 1228:
		case 1232:
		case 1233:
		case 1234:
		case 1240:
			return 2;
		case 1242:
			// 1242 is the only member of group 3: classify(1242) gives 3, while classify(1241)
			// gives 1.
			return 3;
		case 1194:
		case 1195:
		case 1196:
			// classify(1195) returns 4 here, while the neighbouring code 1193 lands in group 2 and
			// 1197 lands in group 1.
			return 4;
		}
		return -1;
	}
}
