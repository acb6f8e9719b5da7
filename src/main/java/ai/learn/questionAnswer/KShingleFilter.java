/*
 * Decides whether two strings are similar by retrying KShingle.similarity at shrinking shingle
 * sizes until both ratios pass their thresholds. main runs the filter on three sample pairs, each
 * a short phrase set against a longer passage, and prints each outcome.
 */
package ai.learn.questionAnswer;

public class KShingleFilter {
	private double threshold;
	private double frequencyThreshold;
	private int k;
	private KShingle kShingle;

	public KShingleFilter(int k, double threshold, double frequencyThreshold) {
		kShingle = new KShingle();
		this.k = k;
		this.threshold = threshold;
		this.frequencyThreshold = frequencyThreshold;
	}

	/**
	 * Tries k, k-1 and so on down to 2, never 1, and returns true at the first size where both
	 * ratios strictly exceed their thresholds; a k below 2 always gives false. Both ratios divide
	 * by s1's shingle count, so s1 is the side measured against s2, and the NaN ratios from a
	 * too-short s1 fail every comparison.
	 */
	public boolean isSimilar(String s1, String s2) {
		for (int i = k; i > 1; i--) {
			double[] result = kShingle.similarity(s1, s2, i);
			if (result[0] > threshold && result[1] > frequencyThreshold) {
				return true;
			}
		}
		return false;
	}
	public static void main(String args[]) {
		String s1 = "我的联通我的连";
		String s2 = "中国联通企业文化理念体系由使命、愿景、核心价值观、经营管理理念和企业作风组成。 1.使命 使命是企业存在的目的和价值。 中国联通的使命是“数字信息基础设施运营服务国家队、网络强国数字中国智慧社会建设主力军、数字技术融合创新排头兵”。 “数字信息基础设施运营服务国家队”表达了中国联通坚决践行国家使命，全面建设广度、厚度、深度行业一流的“高速泛在、天地一体、云网融合、智能敏捷、绿色低碳、安全可控”的智能化综合性数字信息基础设施，打造国家首席、政府首选、人民首信的品牌形象，提供可信赖的算网一体化运营服务，打通经济社会发展的信息“大动脉”，构筑数字经济新底座。 “网络强国数字中国智慧社会建设主力军”表达了中国联通坚决落实网络强国战略，服务数字中国、智慧社会建设，牢牢把握数字化、网络化、智能化方向，以技术领先、高度集成的“全覆盖、全在线、全云化、绿色化、一站式”数字化服务，助力千行百业“上云用数赋智”新发展，推动数字生产、数字生活、数字治理新发展。";
		// Sizes 7 down to 2 are tried; more than a third of s1's distinct shingles must appear in
		// s2, and their occurrences in s2 must exceed half of that distinct count.
		KShingleFilter kShingleFilter = new KShingleFilter(7, 0.33, 0.5);
		boolean isSimilarFlag = kShingleFilter.isSimilar(s1, s2);
		System.out.println(isSimilarFlag);
		s1 = "资料维护时提示, 该联系方式已经存在”";
		s2 = "需要能人经理确认是否已经进行资料维护并提交，能人经理管理员是否已审核通过。只进行资料维护角色是客户经理不能发展能人，需要重新在资料维护菜单中提交审核且能人经理管理员审核通过后才是能人经理。\n"
				+ "\n"
				+ "1.2招募令\n"
				+ "登录\n"
				+ "1.1新版蜂行动（3.6）客户端下载更新失败，卸载原有客户端，重新更新\n"
				+ "\n"
				+ "处理：  1、可以通过“蜂行动”公众号APP下载获取二维码；\n"
				+ "2、也可以通过如下链接下载页面直接下载：\n"
				+ "http://download.example/downloadApp/shareApp.htm\n"
				+ "2.1能人\n"
				+ "2.1.1.资料维护时提示：“该联系方式已经存在”\n"
				+ "\n" + "原因：这个联系电话已经被占用了，换个联系方式";
		isSimilarFlag = kShingleFilter.isSimilar(s1, s2);
		System.out.println(isSimilarFlag);
		s1 = "我的联通我的连";
		s2 = "中国联通的经营管理理念是“为客户创造价值；市场和创新双轮驱动；一个联通，一体化能力聚合，一体化运营服务”。 “为客户创造价值”：以客户价值为导向，以高质量供给快速响应客户需求，引领和创造新需求，建设精品网络、打造卓越产品、提供高品质服务，实现客户价值和企业价值双提升。 “市场和创新双轮驱动”：以市场驱动为牵引力，以创新驱动为推动力，注重培育企业的核心竞争力和可持续发展能力，坚持在发展中提升核心能力，在提升核心能力中推进发展的质量变革、效率变革、动力变革，在高质量发展上迈出坚实步伐。 “一个联通，一体化能力聚合，一体化运营服务”：大力推进数字化转型，提高全要素生产率，充分发挥好四级营服体系、体系化的专业能力和融合创新的能力，合力构建“远近一盘棋”“全网一盘棋”“上下一盘棋”“政策一盘棋”的联通特色矩阵能力体系。";
		isSimilarFlag = kShingleFilter.isSimilar(s1, s2);
		System.out.println(isSimilarFlag);
	}
	
}
