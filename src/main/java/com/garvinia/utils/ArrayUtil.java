/*
 * Describes Java arrays as text, working from the runtime class name that Object.toString puts
 * before the '@' (for example "[[I@…" for an int[][]). getArrayDimension and getType read that
 * prefix, and traverseArray uses both to recurse into nested arrays and print each one-dimensional
 * leaf with Arrays.toString. arrayToString formats a single one-dimensional array, and
 * arrayToObject applies it row by row to a two-dimensional array. Both return a size together with
 * the text.
 */
package com.garvinia.utils;

import android.util.Pair;

import java.util.Arrays;

final class ArrayUtil {

	/*
	 * 根据 toString 开头 '[' 的个数求数组的维数
	 */
	public static int getArrayDimension(Object object) {
		int temp = 0;
		int i = 0;

		// Counts leading '[' characters until the first other character or the end of the string:
		// for an int[][] the string starts "[[I", giving 2, and a string with no leading '[' gives
		// 0.
		while ((i < object.toString().length())
				&& (object.toString().charAt(i) == '[')) {
			i++;
			temp++;
		}

		return temp;
	}



	/**
	 * 传二维数组求高宽。返回长和宽及拼接好的字符串
	 *
	 * @param array
	 *            数组
	 *
	 * @return 长和宽及拼接好的字符串
	 */
	public static Pair<Pair<Integer, Integer>, String> arrayToObject(
			Object array) {
		StringBuilder s = new StringBuilder();

		int width = 0;
		int length = 0;


		// Each branch records the row count, takes the width from row 0 only, then appends one
		// formatted row per line. For int[][]{{1,2},{3,4}} the result is ((2,2),
		// "[1,\t2]\n[3,\t4]\n"), and an empty outer array gives ((0,0), "").
		if (array instanceof int[][]) {
			int[][] arr = (int[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (int[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof byte[][]) {
			byte[][] arr = (byte[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (byte[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof short[][]) {
			short[][] arr = (short[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (short[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof long[][]) {
			long[][] arr = (long[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (long[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof float[][]) {
			float[][] arr = (float[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (float[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof double[][]) {
			double[][] arr = (double[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (double[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof boolean[][]) {
			boolean[][] arr = (boolean[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (boolean[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else if (array instanceof char[][]) {
			char[][] arr = (char[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (char[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		} else {
			// Any input not matching a primitive case is cast to Object[][], which throws
			// ClassCastException for other types.
			Object[][] arr = (Object[][]) array;
			length = arr.length;
			width = arr.length == 0 ? 0 : arr[0].length;
			for (Object[] arr2 : arr) {
				s.append(arrayToString(arr2).second + "\n");
			}
		}

		return Pair.create(Pair.create(length, width), s.toString());
	}

	/**
	 * 传数组返回拼接好的字符串。返回长度及拼接后的字符串
	 *
	 * @param object
	 *
	 * @return 传数组返回拼接好的字符串。返回长度及拼接后的字符串
	 */
	public static Pair arrayToString(Object object) {
		// Each element is written followed by a comma and a tab, and the final replace swaps the
		// last two characters for "]". For {1,2} the builder holds "[1,\t2,\t" (length 7), so
		// characters 5 to 7 become "]", giving "[1,\t2]". The first element of the returned Pair
		// is the element count.
		StringBuilder stringBuilder = new StringBuilder("[");


		int length = 0;

		if (object instanceof int[]) {
			int[] arr = (int[]) object;
			length = arr.length;
			for (int i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof byte[]) {
			byte[] arr = (byte[]) object;
			length = arr.length;
			for (byte i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof short[]) {
			short[] arr = (short[]) object;
			length = arr.length;
			for (short i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof long[]) {
			long[] arr = (long[]) object;
			length = arr.length;
			for (long i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof float[]) {
			float[] arr = (float[]) object;
			length = arr.length;
			for (float i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof double[]) {
			double[] arr = (double[]) object;
			length = arr.length;
			for (double i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof boolean[]) {
			boolean[] arr = (boolean[]) object;
			length = arr.length;
			for (boolean i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else if (object instanceof char[]) {
			char[] arr = (char[]) object;
			length = arr.length;
			for (char i : arr) {
				stringBuilder.append(i + ",	");
			}
		} else {
			Object[] arr = (Object[]) object;
			length = arr.length;
			for (Object i : arr) {
				// Object elements are formatted through SystemUtil.objectToString rather than
				// their own toString.
				stringBuilder.append(SystemUtil.objectToString(i) + ",	");
			}
		}


		// 空数组时不能截掉开头的 "["
		return Pair.create(length, stringBuilder.replace(
				Math.max(1, stringBuilder.length() - 2), stringBuilder.length(), "]").toString());
	}


	// 判断是否为数组
	public static boolean isArray(Object obj) {
		// Throws NullPointerException for null input, since getClass is called on it.
		return obj.getClass().isArray();
	}

	// 获取数组元素的类型标识，如 Z、B、D、F、I、J、L、S
    public static char getType(Object object) {
		String objectStr = "";
		char s = 0;
		if (isArray(object)) {
			objectStr = object.toString();
			// Takes the character right after the last '[', which is the JVM type descriptor
			// letter: "[[I@…" gives 'I', and an array of objects gives 'L'. Non-arrays leave s at
			// char 0.
			s = objectStr.substring(objectStr.lastIndexOf("[") + 1,
					objectStr.lastIndexOf("[") + 2).charAt(0);
		}
		return s;
	}

	/**
	 * 递归遍历数组，将各个一维数组的内容追加到 result
	 *
	 * @param result
	 * @param object
	 */
	private static void traverseArray(StringBuilder result, Object object) {
		// Non-array leaves are appended with toString and no newline, while one-dimensional arrays
		// are printed whole with a trailing newline.
		if (!isArray(object)) {
			result.append(object.toString());
		} else {
			if (getArrayDimension(object) == 1) {
				switch (getType(object)) {
				case 'Z':
					result.append(Arrays.toString((boolean[]) object)).append(
							"\n");
					break;
				case 'I':
					result.append(Arrays.toString((int[]) object)).append("\n");
					break;
				case 'D':
					result.append(Arrays.toString((double[]) object)).append(
							"\n");
					break;
				case 'J':
					result.append(Arrays.toString((long[]) object)).append("\n");
					break;
				case 'F':
					result.append(Arrays.toString((float[]) object)).append(
							"\n");
					break;
				case 'S':
					result.append(Arrays.toString((short[]) object)).append(
							"\n");
					break;
				case 'B':
					result.append(Arrays.toString((byte[]) object)).append("\n");
					break;
				case 'L':
					result.append(Arrays.toString((Object[]) object)).append(
							"\n");
					break;
				default:
					break;
				}
			} else {
				// With two or more dimensions the object is an array of arrays, so the cast to
				// Object[] holds even for primitive element types, and each sub-array is visited
				// in order. An int[2][3] thus yields two lines of three values.
				for (int i = 0; i < ((Object[]) object).length; i++) {
					traverseArray(result, ((Object[]) object)[i]);
				}
			}
		}
	}

	/**
	 * Public entry point: allocates the buffer that the private overload fills recursively.
	 */
	public static String traverseArray(Object object) {
		StringBuilder result = new StringBuilder();
		traverseArray(result, object);
		return result.toString();
	}

}
